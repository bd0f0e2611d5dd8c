package com.rallavik.app.common.entity.search

import org.litepal.crud.LitePalSupport

/**
 * LitePal row: one search keyword under a search type.
 */
class SearchHistoryBean : LitePalSupport() {
    var keyword: String = ""
    /**
     * type keeps the keyword histories of different searches apart in one table.
     */
    var type: String = ""
}
