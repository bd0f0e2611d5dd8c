/*
 * Holds no members and serves only as the contract's live detail model.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.main.contract.GaoKaoContract

class LiveDetailModel : GaoKaoContract.ILiveDetailModel {
}
