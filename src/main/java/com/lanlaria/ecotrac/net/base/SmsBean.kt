/*
 * Holds four strings; Gson fills code from the JSON key "Code".
 */
package com.lanlaria.ecotrac.net.base

import com.google.gson.annotations.SerializedName

class SmsBean (var  RequestId:String,var  Message:String,var  BizId:String, @SerializedName("Code")var  code:String)
