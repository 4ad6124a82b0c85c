/*
 * Serializable success flag and message from the server, with getters, setters and a toString for
 * logging.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: 服务器通用返回结果 {"success":true,"message":""}
 */
public class SimpleResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * success stays false and message empty unless the reply sets them.
     */
    private boolean success = false;

    /**
     * Starts as "", so getMessage returns an empty string rather than null unless setMessage
     * stores null.
     */
    private String message = "";

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SimpleResponse [success=" + success + ", message=" + message + "]";
    }
}
