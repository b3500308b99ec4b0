/*
 * Holds a parsed server reply. isOk compares its code with 0 and noReg compares it with 2; any
 * other code makes both return false.
 */
package com.vallario.framework.vo;

/**
 * 服务器返回结果 {"code": 0, "msg": "", "data": {}}
 */
public class Result {
    private int code;
    private String msg;
    private Object data;

    public boolean isOk() {
        return code == 0;
    }

    /**
     * 手机号未注册
     */
    public boolean noReg() {
        return code == 2;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
