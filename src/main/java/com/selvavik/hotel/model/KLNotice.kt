/*
 * Holds one notice's text plus its bold and color values as strings.
 */
package com.selvavik.hotel.model

class KLNotice : BaseModel() {
    var notice: String = ""
    var bold: String = ""
    var color: String = ""
}
