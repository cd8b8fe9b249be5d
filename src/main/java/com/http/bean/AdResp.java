/*
 * Holds a response's integer code plus a nested ProUser value carrying one integer, each reachable
 * through plain getters and setters.
 */
package com.http.bean;

public class AdResp {

    private int code;
    private ProUser desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ProUser getDesc() {
        return desc;
    }

    public void setDesc(ProUser desc) {
        this.desc = desc;
    }

    /**
     * Non-static inner class, so each ProUser needs an enclosing AdResp instance.
     */
    public class ProUser {

        private int prouser;

        public int getProuser() {
            return prouser;
        }

        public void setProuser(int prouser) {
            this.prouser = prouser;
        }

    }
}
