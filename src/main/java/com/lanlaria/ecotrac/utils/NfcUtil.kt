/*
 * Holds the NFC foreground-dispatch setup and turns scanned tags into events. nfcCheck stores the
 * default adapter, and nfcInit builds the pending intent, intent filters and tech list, kept in
 * shared mutable fields for the hosting activity. processIntent is the entry point for a delivered
 * intent. It reads the tag UID as hex and the text of the first NDEF message, then posts a
 * LocalNfcResult of type EVENT_TYPE_LOCAL_NFC_RESULT on the default EventBus. Null intents, plain
 * tag discoveries and read failures post an empty result instead. The remaining helpers split
 * colon-separated strings and check the locale.
 */
package com.lanlaria.ecotrac.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NfcA
import android.text.TextUtils
import com.google.gson.Gson
import com.lanlaria.ecotrac.entity.LocalNfcResult
import com.lanlaria.ecotrac.net.bean.EventSub
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.JvmStatic
import okhttp3.internal.and
import org.greenrobot.eventbus.EventBus

object NfcUtil {
    @JvmField
    var nfcAdapter: NfcAdapter? = null
    @JvmField
    var pendingIntent: PendingIntent? = null
    @JvmField
    var intentFilter: Array<IntentFilter>? = null
    @JvmField
    var techList: Array<Array<String>>? = null

    @JvmField
    var useLocalNfc = false
    fun nfcCheck(activity: Activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
    }

    @JvmStatic
    fun nfcInit(activity: Activity) {
        // SINGLE_TOP sends the tag intent back to the running activity instance instead of
        // starting a new one.
        val intent = Intent(activity, activity.javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // FLAG_MUTABLE lets the system fill in the tag extras when it sends the pending intent.
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
        try {
            //ndf格式
            val filter = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
            filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED)
            filter.addCategory(Intent.CATEGORY_DEFAULT)

            //处理第一种带scheme的格式连接
            val schemeFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            schemeFilter.addDataScheme("https")
            schemeFilter.addDataAuthority("pro.alvalin.com", "443")
            schemeFilter.addCategory(Intent.CATEGORY_DEFAULT)

            //处理第二种带scheme的格式连接
            val schemeFilter1 = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            schemeFilter1.addDataScheme("https")
            schemeFilter1.addDataAuthority("v.alvalin.com", "443")
            schemeFilter1.addCategory(Intent.CATEGORY_DEFAULT)

            //处理任意MIME类型的NDEF
            val tech = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            tech.addDataType("*/*")
            tech.addCategory(Intent.CATEGORY_DEFAULT)
            //其他类型
            val other = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            // Tech discovery is matched only for NfcA tags.
            techList = arrayOf(arrayOf(NfcA::class.java.name))
            // Overwritten on each nfcInit call, so the fields reflect the activity that ran it
            // last.
            intentFilter = arrayOf(filter, schemeFilter, schemeFilter1, tech, other)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取NFC标签
     * @param intent
     */
    fun readNFCFromTag(intent: Intent): List<String>? {
        val rawArray = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)!!
        var msgs: Array<NdefMessage?>? = null
        var contents: List<String>? = null
        if (rawArray != null && rawArray.isNotEmpty()) {
            // Only the first NDEF message is parsed, and any later messages are ignored.
            msgs = arrayOfNulls<NdefMessage>(rawArray.size)
            msgs[0] = rawArray[0] as NdefMessage
            val records = msgs[0]?.records
            contents = parseRecord(records) // 解析tag数据
            ZLog.log("nfc读卡数据" + (if (contents != null) Gson().toJson(contents) else ""))

        }
        // Null when the intent carries no NDEF messages or the first message has no records.
        return contents
    }

    private fun parseRecord(records: Array<NdefRecord>?): List<String>? {
        var contents: List<String>? = null
        if (records != null && records.isNotEmpty()) {
            // One string per record, in record order.
            contents = ArrayList()
            for (currentRecord in records) {
                currentRecord?.let {
                    val payload: ByteArray = currentRecord.payload
                    // Bit 7 of the status byte selects UTF-16 over UTF-8; byte 0x02 decodes as
                    // UTF-8. Bits 0-5 give the length of the language code, which the text
                    // follows. An empty payload throws here.
                    val textEncoding = if ((payload[0] and 0x80) == 0) "UTF-8" else "UTF-16"
                    val languageLength = payload[0] and 0x3f
                    // Example: payload 0x02 'e' 'n' 'h' 'i' gives languageLength 2, so the text
                    // runs from offset 3 for 2 bytes and reads "hi".
                    contents.add(String(payload, 1 + languageLength, payload.size - 1 - languageLength, charset(textEncoding)))
                }
            }
        }
        return contents
    }

    /**
     * 处理NFC意图并发送读卡结果
     *
     * @param intent
     */
    @JvmStatic
    fun processIntent(intent: Intent?) {
        if (intent == null){
            EventBus.getDefault().post(EventSub<LocalNfcResult>().apply {
                data = LocalNfcResult("", null)
                type = EventSub.EVENT_TYPE_LOCAL_NFC_RESULT
            })
            return
        }
        // Any exception in reading, for example Ndef.get returning null for a non-NDEF tag, is
        // caught below and posts an empty result. Intents with any other action post nothing.
        if ((NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) or (NfcAdapter.ACTION_TECH_DISCOVERED == intent.action)) {
            try {
                val zyId = readNFCId(intent)
                ZLog.log("卡id===$zyId")
                // The id is read before the NDEF text, so a tag that fails the id read never has
                // its text parsed.
                val tag: List<String>? = readNFCFromTag(intent)
                EventBus.getDefault().post(EventSub<LocalNfcResult>().apply {
                    data = LocalNfcResult(zyId, tag)
                    type = EventSub.EVENT_TYPE_LOCAL_NFC_RESULT
                })
            } catch (e: Exception) {
                e.printStackTrace()
                ZLog.log("读卡异常===" + e.message)
                EventBus.getDefault().post(EventSub<LocalNfcResult>().apply {
                    data = LocalNfcResult("", null)
                    type = EventSub.EVENT_TYPE_LOCAL_NFC_RESULT
                })
            }
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            ZLog.log("读卡异常===不是NDEF格式，不作处理")
            EventBus.getDefault().post(EventSub<LocalNfcResult>().apply {
                data = LocalNfcResult("", null)
                type = EventSub.EVENT_TYPE_LOCAL_NFC_RESULT
            })
        }
    }

    /**
     * 读NFCid
     *
     * @param intent
     * @return
     */
    fun readNFCId(intent: Intent): String = with(intent) {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) as Tag
        // Ndef is used here only for the logged type and size, and the returned id comes from the
        // Tag itself.
        var tech = Ndef.get(tag)
        ZLog.log("nfc标签类型：${tech.type}")
        ZLog.log("nfc标签最大数据量：${tech.maxSize}")
        var nfcId = tag.getId()
        byteArrayToHexString(nfcId)
    }

    /**
     * ByteArray to HexString
     *
     * @param inarray
     * @return
     */
    private fun byteArrayToHexString(inarray: ByteArray): String {
        val hex = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F")
        var out = ""
        for (j in inarray.indices) {
            // Masking with 0xff turns a negative byte into 0..255, so byte -1 gives "FF" and 0x0A
            // gives "0A". The output is uppercase, two characters per byte, with no separators.
            val i = inarray[j].toInt() and 0xff
            out += hex[i shr 4 and 0x0f]
            out += hex[i and 0x0f]
        }
        return out
    }


    @JvmStatic
    fun getMid(muc: String): String {
        if (TextUtils.isEmpty(muc)) {
            return ""
        }
        // Returns the text after the last colon: "A:B:C" gives "C", and a string without a colon
        // is returned whole.
        val strings = muc.split(":")
        return if (strings.isNotEmpty()) {
            strings[strings.size - 1]
        } else {
            ""
        }
    }

    @JvmStatic
    fun isZh(context: Context): Boolean {
        val locale: Locale = context.resources.configuration.locale
        // Matches on the language code only, so every Chinese region returns true.
        return locale.language.endsWith("zh")
    }

    @JvmStatic
    fun getCompanyId(muc: String): String {
        if (TextUtils.isEmpty(muc)) {
            return ""
        }
        // Same splitting as getMid: the segment after the last colon.
        val strings = muc.split(":")
        return if (strings.isNotEmpty()) {
            strings[strings.size - 1]
        } else {
            ""
        }
    }

    @JvmStatic
    fun getAreaId(muc: String): String {
        if (TextUtils.isEmpty(muc)) {
            return ""
        }
        // Any occurrence of "C:" gives "1", and every other non-empty string gives "2".
        return if (muc.contains("C:")) {
            "1"
        } else {
            "2"
        }
    }
}
