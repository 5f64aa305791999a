/*
 * Holds one message as plain string fields together with the table and column-name constants that
 * MsgDataBase imports for its schema, selections and ContentValues keys. Instances come either
 * from MsgDataBase reading a cursor row or from getMessage, which fills fields from a list of
 * name/value pairs by matching each name case-insensitively against the constants. Fields default
 * to empty strings, so anything not supplied reads back as "" unless a setter stored null. A
 * toggle flag is carried alongside but is not part of the stored columns.
 */
package com.lansatro.tms.mobile.msg.entity;

import com.lansatro.tms.mobile.msg.db.MsgDataBase;

import java.io.Serializable;
import java.util.List;

public class MsgMessage implements Serializable {

    /**
     * Table and column names; MsgDataBase uses these values directly as SQL identifiers, so
     * changing a value changes which column is read and written.
     */
    public static final String TABLE_NAME = "MESSAGE";
    public static final String MSG_ID = "MSG_ID";
    public static final String MSG_TITLE = "MSG_TITLE";
    public static final String MSG_CONTENT = "MSG_CONTENT";
    public static final String SYS_CODE = "SYS_CODE";
    public static final String MSG_TYPE = "MSG_TYPE";
    public static final String HANDLE_TYPE = "HANDLE_TYPE";
    public static final String SEND_DATE = "SEND_DATE";
    public static final String LAST_DATE = "LAST_DATE";
    public static final String PERSON_CODE = "PERSON_CODE";
    public static final String PERSON_NAME = "PERSON_NAME";
    public static final String SEND_PERSON = "SEND_PERSON";
    public static final String SEND_PERSON_NAME = "SEND_PERSON_NAME";
    public static final String SEND_DEPT = "SEND_DEPT";
    public static final String SEND_DEPT_NAME = "SEND_DEPT_NAME";
    public static final String SEND_DUTY = "SEND_DUTY";
    public static final String SEND_DUTY_NAME = "SEND_DUTY_NAME";
    public static final String MSG_URL = "MSG_URL";
    public static final String MSG_URL_PAD = "MSG_URL_PAD";
    public static final String MSG_URL_PHONE = "MSG_URL_PHONE";
    public static final String ANNEX_NAME = "ANNEX_NAME";
    public static final String ANNEX_TYPE = "ANNEX_TYPE";
    public static final String READED = "READED";
    public static final String REC_TER = "REC_TER";
    public static final String ANNEX_URL = ANNEX_TYPE;
    public static final String REC_PERSON_CODE = "REC_PERSON_CODE";
    private MsgDataBase db;
    /**
     * Empty-string defaults mean a message built by getMessage from a list lacking some names
     * returns "" for those getters, while getTaskEntity can still set null when a stored column is
     * NULL.
     */
    private String msgId = "";
    private String msgTitle = "";
    private String msgContent = "";
    private String sysCode = "";
    private String msgType = "";
    private String handleType = "";
    private String sendDate = "";
    private String lastDate = "";
    private String personCode = "";
    private String personName = "";
    private String sendPerson = "";
    private String sendPersonName = "";
    private String sendDept = "";
    private String sendDeptName = "";
    private String sendDuty = "";
    private String sendDutyName = "";
    private String msgUrl = "";
    private String msgUrlPad = "";
    private String msgUrlPhone = "";
    private String annexName = "";
    private String annexType = "";
    private String annexUrl = "";
    private String readed = "";
    private String recTer = "";
    /**
     * Not among the columns MsgDataBase writes or reads, so it exists only on the in-memory or
     * serialized object and is false on every message loaded from the table.
     */
    private boolean toggle = false;

    /**
     * getMessage has no branch for REC_PERSON_CODE, so this stays "" on messages built from
     * name/value lists until set explicitly.
     */
    private String recPersonCode = "";

    public MsgMessage() {

    }

    /**
     * Getters and setters store and return the reference as given with no checks, so a setter can
     * replace the empty-string default with null.
     */
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getSendPerson() {
        return sendPerson;
    }

    public void setSendPerson(String sendPerson) {
        this.sendPerson = sendPerson;
    }

    public String getSendPersonName() {
        return sendPersonName;
    }

    public void setSendPersonName(String sendPersonName) {
        this.sendPersonName = sendPersonName;
    }

    public String getSendDept() {
        return sendDept;
    }

    public void setSendDept(String sendDept) {
        this.sendDept = sendDept;
    }

    public String getSendDeptName() {
        return sendDeptName;
    }

    public void setSendDeptName(String sendDeptName) {
        this.sendDeptName = sendDeptName;
    }

    public String getSendDuty() {
        return sendDuty;
    }

    public void setSendDuty(String sendDuty) {
        this.sendDuty = sendDuty;
    }

    public String getSendDutyName() {
        return sendDutyName;
    }

    public void setSendDutyName(String sendDutyName) {
        this.sendDutyName = sendDutyName;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getMsgUrlPad() {
        return msgUrlPad;
    }

    public void setMsgUrlPad(String msgUrlPad) {
        this.msgUrlPad = msgUrlPad;
    }

    public String getMsgUrlPhone() {
        return msgUrlPhone;
    }

    public void setMsgUrlPhone(String msgUrlPhone) {
        this.msgUrlPhone = msgUrlPhone;
    }

    public String getAnnexName() {
        return annexName;
    }

    public void setAnnexName(String annexName) {
        this.annexName = annexName;
    }

    public String getAnnexType() {
        return annexType;
    }

    public void setAnnexType(String annexType) {
        this.annexType = annexType;
    }

    public String getAnnexUrl() {
        return annexUrl;
    }

    public void setAnnexUrl(String annexUrl) {
        this.annexUrl = annexUrl;
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }

    public String getRecTer() {
        return recTer;
    }

    public void setRecTer(String recTer) {
        this.recTer = recTer;
    }

    /**
     * Treats each array as a pair where values[0] names the field and values[1] holds its value,
     * e.g. {"msg_title", "Hi"} sets msgTitle to "Hi". Names are compared ignoring case, the first
     * matching branch wins, unknown names are ignored, and a later pair for the same name
     * overwrites an earlier one. An empty array is skipped because the inner loop has nothing to
     * iterate; a one-element array whose name matches throws ArrayIndexOutOfBoundsException, and a
     * null name throws NullPointerException.
     */
    public static MsgMessage getMessage(List<String[]> valuesList) {
        MsgMessage message = new MsgMessage();
        for (int i = 0; i < valuesList.size(); i++) {
            String[] values = valuesList.get(i);
            for (String s : values) {
                if (values[0].equalsIgnoreCase(MSG_ID)) {
                    message.setMsgId(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_TITLE)) {
                    message.setMsgTitle(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_CONTENT)) {
                    message.setMsgContent(values[1]);
                } else if (values[0].equalsIgnoreCase(SYS_CODE)) {
                    message.setSysCode(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_TYPE)) {
                    message.setMsgType(values[1]);
                } else if (values[0].equalsIgnoreCase(HANDLE_TYPE)) {
                    message.setHandleType(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_DATE)) {
                    message.setSendDate(values[1]);
                } else if (values[0].equalsIgnoreCase(LAST_DATE)) {
                    message.setLastDate(values[1]);
                } else if (values[0].equalsIgnoreCase(PERSON_CODE)) {
                    message.setPersonCode(values[1]);
                } else if (values[0].equalsIgnoreCase(PERSON_NAME)) {
                    message.setPersonName(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_PERSON)) {
                    message.setSendPerson(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_PERSON_NAME)) {
                    message.setSendPersonName(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_DEPT)) {
                    message.setSendDept(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_DEPT_NAME)) {
                    message.setSendDeptName(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_DUTY)) {
                    message.setSendDuty(values[1]);
                } else if (values[0].equalsIgnoreCase(SEND_DUTY_NAME)) {
                    message.setSendDutyName(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_URL)) {
                    message.setMsgUrl(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_URL_PAD)) {
                    message.setMsgUrlPad(values[1]);
                } else if (values[0].equalsIgnoreCase(MSG_URL_PHONE)) {
                    message.setMsgUrlPhone(values[1]);
                } else if (values[0].equalsIgnoreCase(ANNEX_NAME)) {
                    message.setAnnexName(values[1]);
                } else if (values[0].equalsIgnoreCase(ANNEX_TYPE)) {
                    message.setAnnexType(values[1]);
                } else if (values[0].equalsIgnoreCase("ANNEX_URL")) {
                    message.setAnnexUrl(values[1]);
                } else if (values[0].equalsIgnoreCase(READED)) {
                    message.setReaded(values[1]);
                } else if (values[0].equalsIgnoreCase(REC_TER)) {
                    message.setRecTer(values[1]);
                }
            }
        }
        return message;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public String getRecPersonCode() {
        return recPersonCode;
    }

    /**
     * MsgDataBase.insert calls this to stamp the signed-in account's code, and both getMsgList
     * queries filter on the REC_PERSON_CODE column it fills.
     */
    public void setRecPersonCode(String recPersonCode) {
        this.recPersonCode = recPersonCode;
    }
}
