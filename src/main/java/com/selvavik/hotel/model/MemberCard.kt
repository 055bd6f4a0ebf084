/*
 * Holds one member card; the selection screen shows vipName, cardno and logo.
 */
package com.selvavik.hotel.model

class MemberCard : BaseModel() {
    var id: String = ""
    var vipName: String = ""
    var cardno: String = ""
    var logo: String = ""
    //1 表示当前等级
    var status: String = ""
}
