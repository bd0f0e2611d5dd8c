/*
 * Holds the nine fields of an apply request, each kept as a String, including college_id and
 * score.
 */
package com.rallavik.app.main.entity.request

data class ApplyRequest(
    val name: String,
    val sex: String,
    val no: String,
    val phone: String,
    val college_id: String,
    val highschool: String,
    val type: String,
    val score: String,
    val specialty: String
)
