/*
 * Holds a success value and failure reason, both as package-private strings.
 */
package cn.mirero.app.gw.meeting.bean;

public class TaskResult {
    /**
     * 是否成功
     */
    String success;

    /**
     * 失败原因
     */
    String message;

}
