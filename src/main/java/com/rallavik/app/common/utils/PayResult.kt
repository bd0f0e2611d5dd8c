package com.rallavik.app.common.utils

/**
 * The result map that Alipay's PayTask.payV2 returns, read by key: resultStatus ("9000" means
 * paid), result (the signed result string) and memo (a message for the user).
 */
class PayResult(rawResult: Map<String, String>?) {

    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    /**
     * Unknown keys are ignored; a null map leaves all three fields null.
     */
    init {
        if (rawResult != null) {
            for ((key, value) in rawResult) {
                when (key) {
                    "resultStatus" -> resultStatus = value
                    "result" -> result = value
                    "memo" -> memo = value
                }
            }
        }
    }

    /**
     * The braces are literal text, for example resultStatus={9000};memo={...};result={...}.
     */
    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
