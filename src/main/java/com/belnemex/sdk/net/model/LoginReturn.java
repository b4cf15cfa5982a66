/*
 * Holds the parsed reply to a login request, which LoginService.login builds from the response
 * body with a JSON mapper and returns to its caller. It has only getters and setters and no
 * validation, so any key missing from the reply leaves its field at the Java default: 0 for
 * numbers and null for strings and for is_force.
 */
package com.belnemex.sdk.net.model;

public class LoginReturn {
    /**
     * error and ret are separate codes, and login hands both back untouched. LoginService's
     * int-returning methods instead pick ret when it is 1 and error otherwise.
     */
    private int error;
    /**
     * Nested flags object that stays null when the reply lacks it, so check it before reading its
     * fields.
     */
    private IsForceBean is_force;

    public IsForceBean getIs_force() {
        return is_force;
    }

    public void setIs_force(IsForceBean is_force) {
        this.is_force = is_force;
    }

    private int ageLevel;
    private String fcm;

    public int getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    private int ret;
    private String sessionid;
    private String uname;
    private String uid;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String bindPhone;

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * Group of flags carried inside the login reply; each of its four fields is 0 when the reply
     * omits it.
     */
    public static class IsForceBean{
        private int pay;
        private int login;
        /**
         * Held as a long, unlike the int flags, so values beyond the int range parse without
         * overflow.
         */
        private long login_expire;
        private int limit_enable;

        public long getLogin_expire() {
            return login_expire;
        }

        public void setLogin_expire(long login_expire) {
            this.login_expire = login_expire;
        }

        public int getLimit_enable() {
            return limit_enable;
        }

        public void setLimit_enable(int limit_enable) {
            this.limit_enable = limit_enable;
        }

        public int getPay() {
            return pay;
        }

        public void setPay(int pay) {
            this.pay = pay;
        }

        public int getLogin() {
            return login;
        }

        public void setLogin(int login) {
            this.login = login;
        }

        /**
         * Prints only pay and login; login_expire and limit_enable do not appear in the output.
         */
        @Override
        public String toString() {
            return "IsForceBean{" +
                    "pay=" + pay +
                    ", login=" + login +
                    '}';
        }
    }
}
