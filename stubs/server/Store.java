// Records kept by the backend stand-in (EcotracServer); field names are the JSON keys the app reads.
package server;

import java.util.ArrayList;
import java.util.List;

final class Store {

    private Store() {
    }

    static class User {
        int id;
        String userName = "";
        String phone = "";
        String email = "";
        String password = "";
        String nickname; // null until the user sets it, as the app reads it
        String avatar = "";
        String sex = "";
        String birthday = "";
        String inCome = "";
        String selfIntroduction;
        int height;
        int weight;
        /** Third-party ids by uIdType: 0 WeChat unionid, 1 Alipay id, 2 QQ id; null when not bound. */
        final String[] bound = new String[3];
    }

    static class Session {
        final int userId;
        final long expiresAt;

        Session(int userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    static class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    /** Address and AddressReq of the app. */
    static class Address {
        int id;
        String userId = "";
        String phone = "";
        String name = "";
        String provice = "";
        String city = "";
        String area = "";
        String county = "";
        String addressDetail = "";
        String addresslabel = "";
        boolean isDefault;
    }

    /** BaseAddressBean: id is the user's default address id, 0 when there is none. */
    static class AddressList {
        int id;
        List<Address> list = new ArrayList<>();
    }

    /** CollectionBean. */
    static class Favourite {
        String url = "";
        String goodsName = "";
        String code = "";
        String note = "";
        String iconURL = "";
        String creationTime = "";
        int creatorUserId;
        String lastModificationTime = "";
        int id;
    }

    static class CollectionResult {
        List<Favourite> items = new ArrayList<>();
        int totalCount;
    }

    /** ReportReq, with who sent it and when. */
    static class Report {
        int id;
        int userId;
        String adviceNote = "";
        boolean isReport;
        List<String> photoURLS = new ArrayList<>();
        String creationTime = "";
    }

    static class RegisterResp {
        final boolean canLogin;
        final String msg;

        RegisterResp(boolean canLogin, String msg) {
            this.canLogin = canLogin;
            this.msg = msg;
        }
    }
}
