package cn.mirero.app.gw.meeting.bean;

/**
 * 和接口交互时，单个审批任务实体，待办及审批状态使用
 */
public class TaskHandleInfo {
    /**
     * 任务编号
     */
    public String taskCode;

    /**
     * 处理人
     */
    public String handlePerson;

    /**
     * 处理时间
     */
    public String handleTime;

    /**
     * 展期时间，仅当类型为展期时使用
     */
    public String extensionTime;

    /**
     * 任务状态，审批状态使用
     */
    public String taskStatus;

    /**
     * 类型
     *  1：指定审批人
     *  2：转签
     *  3：加签
     *  4：审批
     *  5：展期
     *  6：转签多人
     *  7：加签多人
     */
    public String handleType;

    /**
     * 加签/转签的原因
     */
    public String content;

}
