/*
 * Result model carrying a single link string alongside the BaseModel fields.
 */
package com.selvavik.hotel.model

class SimpleModel : BaseModel() {
    var link: String = ""
}
