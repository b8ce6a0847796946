/*
 * Defines the wire codes for device commands and the known firmware versions, and maps each
 * version to a table naming the response class for each command id. SwVersion.GetEnum turns four
 * reported version numbers into a version, swVersion holds the selected version for the whole
 * process, and RESPONSE gives the table for a version. Id.GetEnum turns a received command byte
 * back into its Id.
 */
package com.alvalin.sensor.connect;

import com.alvalin.sensor.connect.response.GetCompressedResponse;
import com.alvalin.sensor.connect.response.GetConfigResponse;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.alvalin.sensor.connect.response.GetVerifyCodeResponse;
import com.alvalin.sensor.connect.response.GetVersionResponse;
import com.alvalin.sensor.connect.response.GetVidResponse;
import com.alvalin.sensor.connect.response.SetConfigResponse;
import com.alvalin.sensor.connect.response.WriteKeyResponse;
import com.alvalin.sensor.connect.response.WriteLocationResponse;

import java.util.HashMap;

/**
 * NHS命令Message
 */
public class NHSMessage
{
    /**
     * While the firmware version is UNKNOWN, only the version reply has a parser class here;
     * Response.decode looks the other ids up in the newest firmware's table.
     */
    private static final HashMap<Id, String> _unknown_response = new HashMap<Id, String>()
    {{
        put(Id.GETVERSION, GetVersionResponse.class.getName());

    }};
    /**
     * Values are fully qualified class names from getName, not Class objects.
     */
    private static final HashMap<Id, String> defaultResponse = new HashMap<Id, String>()
    {{

        put(Id.GETVERSION, GetVersionResponse.class.getName());
        put(Id.GETCONFIG, GetConfigResponse.class.getName());
        put(Id.SETCONFIG, SetConfigResponse.class.getName());

        put(Id.GETVID, GetVidResponse.class.getName());
        put(Id.GETUID, GetUidResponse.class.getName());
        put(Id.GETCOMPRESSED, GetCompressedResponse.class.getName());
        put(Id.WRITELOCATION, WriteLocationResponse.class.getName());
        put(Id.WRITEKEY, WriteKeyResponse.class.getName());
        put(Id.GETVERIFYCODE, GetVerifyCodeResponse.class.getName());

    }};

    /**
     * Only UNKNOWN and _1748_13_6_0_ have tables, so RESPONSE.get returns null for the three other
     * versions.
     */
    public static final HashMap<SwVersion, HashMap<Id, String>> RESPONSE = new HashMap<SwVersion, HashMap<Id, String>>()
    {{
        put(SwVersion.UNKNOWN, _unknown_response);

        put(SwVersion._1748_13_6_0_, defaultResponse);
    }};

    /**
     * This is process-wide shared state. It starts at UNKNOWN, so parsing uses _unknown_response,
     * and the newest table for ids it lacks, until a version is set.
     */
    public static SwVersion swVersion = SwVersion.UNKNOWN;

    /**
     * NHS固件版本支持解析
     */
    public enum SwVersion
    {
        /**
         * 未知信息
         */
        UNKNOWN(0),

        _1619_8_4_0_(1),

        _1638_0_5_0_(2),
        
        _1707_10_5_0_(3),

        _1748_13_6_0_(4),

        ;

        /**
         * The version number doubles as the row index into versionNumbers, so each constant's
         * number must equal the position of its row.
         */
        private final int version;

        /**
         * [sw_major, sw_minor, api_major, api_minor]
         */
        private final static int[][] versionNumbers = {
                {0, 0, 0, 0} ,
                {1619, 8, 4, 0},
                {1638, 0, 5, 0},
                {1707, 10, 5, 0,},
                {1748, 13, 6, 0,}
        };

        SwVersion(int version)
        {
            this.version = version;
        }

        /**
         * 版本解析算法，如果小于当前版本默认取小的版本，不匹配取UNKNOWN
         *
         * @param swMajor MCU软件版本号，主版本号
         * @param swMinor MCU软件版本号，副版本号
         * @param apiMajor 协议主版本号
         * @param apiMinor 协议为版本号
         * @return 功能Id调用对应版本解析
         */
        public static SwVersion GetEnum( int swMajor, int swMinor, int apiMajor, int apiMinor )
        {
            // UNKNOWN is the result when no row matches; its own row matches only when apiMajor is
            // 0.
            SwVersion version = UNKNOWN;
            for (SwVersion v : values())
            {
                int[] n = versionNumbers[v.getVersion()];
                // The API major number must be equal while the other three may be lower or equal,
                // each checked on its own; the loop keeps the last match in declaration order, so
                // later rows win. Example (1750, 14, 6, 1): only the 1748 row has apiMajor 6, and
                // 1748<=1750, 13<=14, 0<=1 give _1748_13_6_0_. With (1800, 5, 5, 0) the 1707 row
                // fails on 10<=5, so the 1638 row is kept.
                if (n[0] <= swMajor && n[1] <= swMinor && n[2] == apiMajor && n[3] <= apiMinor)
                {
                    version = v;
                }
            }
            return version;
        }

        public int getVersion()
        {
            return version;
        }
    }

    public enum Id
    {
        /**
         * 保留，不可使用
         */
        NONE(0x00),

        /**
         * 获取NHS编号
         */
        GETUID(0x0A),

        /**
         * 获取NHSTagVID
         */
        GETVID(0x7A),

        /**
         * 获取版本协议
         */
        GETVERSION(0x12),
        /**
         * 设置配置
         */
        SETCONFIG(0x7E),
        /**
         * 获取配置
         */
        GETCONFIG(0x7F),
        
        /**
         * 压缩数据
         */
        GETCOMPRESSED(0x8A),
        
        /**
         * 设置密钥
         */
        WRITEKEY(0x7B),

        /**
         * 设置定位数据
         */
        WRITELOCATION(0x5B),

        /**
         * 设置传感器内部或外部AD值参数
         */
        WRITELIS3DH(0x8B),

        /**
         * 获取传感器内部或外部AD值参数
         */
        GETLIS3DH(0x8C),

        /**
         * 获取传感器内部或外部AD值
         */
        REASLIS3DH(0x8D),

        GETVERIFYCODE(0x5C),
        ;

        private final byte id;

        Id(int id)
        {
            // Codes above 0x7F become negative bytes, e.g. 0x8A is stored as -118.
            this.id = (byte) (id);
        }

        /**
         * 根据网络ID得到枚举信息
         *
         * @param id 无线网络命令ID
         * @return 信息ID
         */
        public static Id GetEnum( int id )
        {
            // An unmatched code yields NONE, and so does code 0.
            Id ret = NONE;
            for (Id i : values())
            {
                // Compare widens the stored byte with its sign, so GetEnum(data[0]) with byte -118
                // finds GETCOMPRESSED, but GetEnum(0x8A), i.e. 138, matches nothing and yields
                // NONE.
                if (i.Compare(id))
                {
                    ret = i;
                    break;
                }
            }
            return ret;
        }

        /**
         * Returns the raw signed byte code that Command writes as its first byte.
         */
        public byte getInt()
        {
            return id;
        }

        public boolean Compare( int id )
        {
            return this.id == id;
        }
    }
}
