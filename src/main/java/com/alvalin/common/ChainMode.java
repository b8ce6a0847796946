package com.alvalin.common;

/**
 * The chain a product is recorded on. Kept for the deprecated AlvaLinNFCSDK.setChainMode; the
 * server now reports the chain type of each vid.
 */
public enum ChainMode {
    MAINNET,
    TESTNET
}
