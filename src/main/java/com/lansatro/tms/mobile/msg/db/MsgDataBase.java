/*
 * Stores message records in a local SQLite table and reads them back, scoped to the account that
 * is currently signed in. insert stamps each message with that account's person code before
 * writing, and both list queries filter on the same code, so rows saved under one account are not
 * returned for another. Rows are turned into ContentValues by one helper and read back by a second
 * helper that reads cursor columns by position, so the order of the columns array and the reader's
 * indices must stay in step. The database handle is taken from the app settings when the object is
 * built and is shared by every method.
 */
package com.lansatro.tms.mobile.msg.db;

import static com.lansatro.tms.mobile.msg.entity.MsgMessage.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.DateUtil;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MsgDataBase {

    private final String tableName;

    /**
     * Projection used by both queries; getTaskEntity reads the cursor by position in this array,
     * so inserting or reordering entries shifts which field each value lands in.
     */
    private final String columns[];

    /**
     * Resolved in the field initializer, so the application object and its settings must be ready
     * before any MsgDataBase is constructed.
     */
    private final SQLiteDatabase db = HsitApp.getInstance().getSetting().getSQLiteDatabase();

    public MsgDataBase() {
        tableName = MsgMessage.TABLE_NAME;
        columns = new String[]{MSG_ID, MSG_TITLE, MSG_CONTENT, SYS_CODE, MSG_TYPE,
                HANDLE_TYPE, SEND_DATE, LAST_DATE, PERSON_CODE, PERSON_NAME, SEND_PERSON, SEND_PERSON_NAME,
                SEND_DEPT, SEND_DEPT_NAME, SEND_DUTY, SEND_DUTY_NAME, MSG_URL, MSG_URL_PAD, MSG_URL_PHONE,
                ANNEX_NAME, ANNEX_TYPE, ANNEX_TYPE, MsgMessage.READED, REC_TER, REC_PERSON_CODE};
    }

    /**
     * Builds the row for insert from the message's fields; keys are the MsgMessage constants, so
     * they match the column names used in the query selections.
     */
    private ContentValues getContentValues(MsgMessage msg) {
        ContentValues value = new ContentValues();
        value.put(MSG_ID, msg.getMsgId());
        value.put(MSG_TITLE, msg.getMsgTitle());
        value.put(MSG_CONTENT, msg.getMsgContent());
        value.put(SYS_CODE, msg.getSysCode());
        value.put(MSG_TYPE, msg.getMsgType());
        value.put(HANDLE_TYPE, msg.getHandleType());
        value.put(SEND_DATE, msg.getSendDate());
        value.put(LAST_DATE, msg.getLastDate());
        value.put(PERSON_CODE, msg.getPersonCode());
        value.put(PERSON_NAME, msg.getPersonName());
        value.put(SEND_PERSON, msg.getSendPerson());
        value.put(SEND_PERSON_NAME, msg.getSendPersonName());
        value.put(SEND_DEPT, msg.getSendDept());
        value.put(SEND_DEPT_NAME, msg.getSendDeptName());
        value.put(SEND_DUTY, msg.getSendDuty());
        value.put(SEND_DUTY_NAME, msg.getSendDutyName());
        value.put(MSG_URL, msg.getMsgUrl());
        value.put(MSG_URL_PAD, msg.getMsgUrlPad());
        value.put(MSG_URL_PHONE, msg.getMsgUrlPhone());
        value.put(ANNEX_NAME, msg.getAnnexName());
        value.put(MsgMessage.ANNEX_TYPE, msg.getAnnexType());
        value.put(MsgMessage.ANNEX_URL, msg.getAnnexUrl());
        value.put(MsgMessage.READED, "1");
        value.put(MsgMessage.REC_TER, msg.getRecTer());
        value.put(REC_PERSON_CODE, msg.getRecPersonCode());
        return value;
    }

    /**
     * Maps the cursor's current row to a new MsgMessage by column index, which only lines up when
     * the cursor was queried with the columns array: index 0 is MSG_ID and index 24 is
     * REC_PERSON_CODE.
     */
    private MsgMessage getTaskEntity(Cursor cursor) {
        MsgMessage item = new MsgMessage();
        item.setMsgId(cursor.getString(0));
        item.setMsgTitle(cursor.getString(1));
        item.setMsgContent(cursor.getString(2));
        item.setSysCode(cursor.getString(3));
        item.setMsgType(cursor.getString(4));
        item.setHandleType(cursor.getString(5));
        item.setSendDate(cursor.getString(6));
        item.setLastDate(cursor.getString(7));
        item.setPersonCode(cursor.getString(8));
        item.setPersonName(cursor.getString(9));
        item.setSendPerson(cursor.getString(10));
        item.setSendPersonName(cursor.getString(11));
        item.setSendDept(cursor.getString(12));
        item.setSendDeptName(cursor.getString(13));
        item.setSendDuty(cursor.getString(14));
        item.setSendDutyName(cursor.getString(15));
        item.setMsgUrl(cursor.getString(16));
        item.setMsgUrlPad(cursor.getString(17));
        item.setMsgUrlPhone(cursor.getString(18));
        item.setAnnexName(cursor.getString(19));
        item.setAnnexType(cursor.getString(20));
        item.setAnnexUrl(cursor.getString(21));
        item.setReaded(cursor.getString(22));
        item.setRecTer(cursor.getString(23));
        item.setRecPersonCode(cursor.getString(24));
        return item;
    }

    /**
     * Overwrites the recipient code on the caller's MsgMessage with the signed-in account's code
     * before writing, which is what lets getMsgList find the row later.
     */
    public void insert(MsgMessage msg) {
        BiPerson person = HsitApp.getInstance().getSetting().readAccount();
        String personCode = person.getPersonCode();
        msg.setRecPersonCode(personCode);
        // The empty nullColumnHack only matters when the ContentValues is empty, and
        // getContentValues always fills every key.
        db.insert(tableName, "", getContentValues(msg));
    }

    public void deleteAll() {
        // Null selection removes every row for every account, not just the signed-in one.
        db.delete(tableName, null, null);
    }

    /**
     * Returns the signed-in account's messages of one type sent since the same moment one calendar
     * month ago, newest first; Calendar.add clamps the day, so a call on the 31st of a month after
     * a 30-day month uses the 30th as the cutoff.
     */
    public List<MsgMessage> getMsgList(String msgType) {
        BiPerson person = HsitApp.getInstance().getSetting().readAccount();
        String personCode = person.getPersonCode();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        String date = DateUtil.date2Str(cal);
        List<MsgMessage> list = new ArrayList<MsgMessage>();
        Cursor cursor;
        cursor = db.query(tableName, columns, "MSG_TYPE=? and SEND_DATE>=? and REC_PERSON_CODE=?",
                new String[]{String.valueOf(msgType), String.valueOf(date), String.valueOf(personCode)},
                null, null, "SEND_DATE desc");
        // The first moveToNext steps from before-first onto row one; on an empty result it lands
        // after the last row at once, so the body never runs and an empty list is returned.
        for (cursor.moveToNext(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(getTaskEntity(cursor));
        }
        cursor.close();
        return list;
    }

    public void deleteBusiness(String id) {
        // Deletes by MSG_ID regardless of which account owns the row; id + "" turns a null id into
        // the string "null" instead of binding null.
        db.delete(tableName, "MSG_ID=?", new String[]{id + ""});
    }

    /**
     * Builds the WHERE clause from only the filters that are given, appending each placeholder and
     * its argument together so their order stays aligned. For example, msgType "1" and keyword
     * "abc" give "REC_PERSON_CODE=? and MSG_TYPE = ? and ( MSG_TITLE like ? or MSG_CONTENT like ?
     * )" with args [code, "1", "%abc%", "%abc%"].
     */
    public List<MsgMessage> getMsgList(String msgType, String startDate, String endDate, String keyword) {
        List<MsgMessage> list = new ArrayList<MsgMessage>();
        BiPerson person = HsitApp.getInstance().getSetting().readAccount();
        String personCode = person.getPersonCode();
        StringBuffer sp = new StringBuffer("REC_PERSON_CODE=?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(personCode));
        if (CommonUtils.isNotNull(msgType)) {
            sp.append(" and MSG_TYPE = ?");
            args.add(msgType);
        }
        if (CommonUtils.isNotNull(startDate)) {
            sp.append(" and SEND_DATE >= ?");
            args.add(startDate);
        }
        if (CommonUtils.isNotNull(endDate)) {
            // endDate must be yyyy-MM-dd; it is moved forward one day before formatting, so an end
            // date of day D is compared against D+1 and messages sent later during D still pass
            // the <= test.
            Calendar cal = DateUtil.str2Calendar(endDate, "yyyy-MM-dd");
            cal.add(Calendar.DAY_OF_MONTH, 1);
            String eDate = DateUtil.date2Str(cal);
            sp.append(" and SEND_DATE <= ?");
            args.add(String.valueOf(eDate));
        }
        if (CommonUtils.isNotNull(keyword)) {
            sp.append(" and ( MSG_TITLE like ? ");
            sp.append(" or MSG_CONTENT like ? )");
            // The keyword is wrapped in % on both sides for a substring match and bound twice,
            // once per like placeholder; any % or _ typed in the keyword still acts as a LIKE
            // wildcard.
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");
        }
        Cursor cursor;
        // toArray gives selectionArgs in the same order the placeholders were appended to sp.
        cursor = db.query(tableName, columns, sp.toString(), args.toArray(new String[0]), null, null, "SEND_DATE desc");
        for (cursor.moveToNext(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(getTaskEntity(cursor));
        }
        cursor.close();
        return list;
    }
}
