/*
 * Groups a title, the member cards and the notice tips into one result.
 */
package com.selvavik.hotel.model

class MemberCardDetail : BaseModel() {
    var title: String = ""
    var cards: List<MemberCard>? = null
    var tips: List<KLNotice>? = null
}
