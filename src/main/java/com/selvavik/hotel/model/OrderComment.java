/*
 * Text-only model of one order action block, filled by fastjson. fromJsonArray walks a JSON array
 * and maps each object onto this class by property name, keeping the array's order. Every field is
 * a String, so flags such as hasComment and numbers such as sort must be compared or parsed by the
 * caller. Because it is an InnModel, a built list can be passed between screens.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One action block of an order: the comment (or invoice) block, the room-number block, or one of
 * the option buttons of the order list. Every field is text; colors are "#RRGGBB" strings.
 */
public class OrderComment implements InnModel {

    private String type;
    /**
     * The sort key is text, and "10" sorts before "9" as a string, so parse it before ordering
     * numerically.
     */
    private String sort;
    private String title;
    private String note;
    private String notecolor;
    private String button;
    private String buttoncolor;
    private String borde;
    private String commentType;
    private String hasComment;
    private String invoiceUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotecolor() {
        return notecolor;
    }

    public void setNotecolor(String notecolor) {
        this.notecolor = notecolor;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getButtoncolor() {
        return buttoncolor;
    }

    public void setButtoncolor(String buttoncolor) {
        this.buttoncolor = buttoncolor;
    }

    public String getBorde() {
        return borde;
    }

    public void setBorde(String borde) {
        this.borde = borde;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getHasComment() {
        return hasComment;
    }

    public void setHasComment(String hasComment) {
        this.hasComment = hasComment;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    /**
     * Builds the list from a JSON array of blocks; a null array gives null, null entries are
     * skipped.
     */
    public static ArrayList<OrderComment> fromJsonArray(JSONArray jarr) {
        if (jarr == null) {
            return null;
        }
        // Sized to the array, so adding every entry never grows it; skipped nulls only leave spare
        // capacity.
        ArrayList<OrderComment> list = new ArrayList<OrderComment>(jarr.size());
        for (int i = 0; i < jarr.size(); i++) {
            // A null slot yields null here and is skipped below, so [{...}, null, {...}] gives a
            // list of two in the same order.
            JSONObject obj = jarr.getJSONObject(i);
            if (obj != null) {
                list.add(obj.toJavaObject(OrderComment.class));
            }
        }
        // An empty array gives an empty list, not null; only a null array returns null.
        return list;
    }
}
