package com.alvalin.sensor.biz.setting;

import com.alvalin.sensor.network.bean.SetConfigSignature;

/**
 * Result of the config signature request: code 1 with the signature, or the error code and null.
 */
interface CertificateNotify {
    void onCertificate(int code, SetConfigSignature signature);
}
