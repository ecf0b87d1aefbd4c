/*
 * Builds lists of grid-button descriptions from XML resources and stores each button's display
 * fields. getModelList walks the parser's events in order. A nineBtn start tag opens a new model,
 * and child elements such as Image, Text or ShowDot fill its fields from their text. The nineBtn
 * end tag appends the model to the result. The finished list is sorted by id through compareTo,
 * and each getXxxButton method only picks a different XML resource and delegates to getModelList.
 */
package com.norvonix.yahei.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;

import com.norvonix.yahei.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Natural ordering is by id, which getModelList relies on when it sorts its result.
 */
public class NineButtonModel implements Serializable , Comparable<NineButtonModel> {

    /**
     * 图标
     */
    private String image;
    /**
     * 背景
     */
    private String background;
    /**
     * 标识
     */
    private int id;
    /**
     * 标题颜色
     */
    private String textColor;
    /**
     * 标题大小
     */
    private int textSize;
    /**
     * 是否显示红点
     */
    private boolean showDot;
    /**
     * 标题
     */
    private String text;

    /**
     * Filled from the Tag element; unlike the other fields it is left out of toString.
     */
    private String Tag;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    @Override
    public int compareTo(NineButtonModel another) {
        // Subtracts the ids: ids 1 and 3 give -2, so the button with id 1 sorts first.
        return getId()-another.getId();
    }

    /**
     * Returns an empty list when context is null; otherwise the list holds one model per closed
     * nineBtn element, sorted by id. If the parser throws XmlPullParserException or IOException,
     * the stack trace is printed and the models completed so far are still sorted and returned.
     */
    public static ArrayList<NineButtonModel> getModelList(Context context, @XmlRes int resourceId) {
        ArrayList<NineButtonModel> models;
        if (context == null) {
            models = new ArrayList<>();
        } else {
            models = new ArrayList<>();
            NineButtonModel model = null;
            Resources res = context.getResources();
            // The parser must be closed, and the finally block below does this on every path out
            // of the try.
            XmlResourceParser xmlResourceParser = res.getXml(resourceId);
            try {
                // Events are handled in document order, and next() at the end of the loop advances
                // to the following event until END_DOCUMENT.
                int eventType = xmlResourceParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            break;
                        case XmlPullParser.START_TAG:
                            switch (xmlResourceParser.getName()) {
                                case "nineBtn":
                                    // A fresh model per nineBtn keeps the fields of one button
                                    // from leaking into the next.
                                    model = new NineButtonModel();
                                    // The id comes from the element's first attribute, whatever
                                    // its name, with -1 passed as the fallback value.
                                    model.setId(xmlResourceParser.getAttributeIntValue(0, -1));
                                    break;
                                case "Image":
                                    // Child elements seen before any nineBtn have no model to fill
                                    // and are skipped.
                                    if (model != null) {
                                        // nextText reads the element's text and leaves the parser
                                        // on its end tag, so the END_TAG branch then sees Image,
                                        // not nineBtn.
                                        model.setImage(xmlResourceParser.nextText());
                                    }
                                    break;
                                case "Background":
                                    if (model != null) {
                                        model.setBackground(xmlResourceParser.nextText());
                                    }
                                    break;

                                case "Text":
                                    if (model != null) {
                                        model.setText(xmlResourceParser.nextText());
                                    }
                                    break;
                                case "TextColor":
                                    if (model != null) {
                                        model.setTextColor(xmlResourceParser.nextText());
                                    }
                                    break;
                                case "TextSize":
                                    if (model != null) {
                                        // The TextSize text must be a decimal integer; otherwise
                                        // Integer.parseInt throws NumberFormatException, which is
                                        // not caught here and leaves the method after the parser
                                        // is closed.
                                        model.setTextSize(Integer.parseInt(xmlResourceParser.nextText()));
                                    }
                                    break;
                                case "ShowDot":
                                    if (model != null) {
                                        // Only text equal to true, ignoring case, sets the dot;
                                        // any other text, such as yes or 1, leaves it false.
                                        model.setShowDot(Boolean.parseBoolean(xmlResourceParser.nextText()));
                                    }
                                    break;

                                case "Tag":
                                    if (model != null) {
                                        model.setTag(xmlResourceParser.nextText());
                                    }
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Only the nineBtn end tag adds a model, so each button is added once
                            // it is closed.
                            if (xmlResourceParser.getName().equals("nineBtn") && model != null) {
                                models.add(model);
                            }
                            break;

                    }
                    eventType = xmlResourceParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                xmlResourceParser.close();
            }
        }

       // Sorted by id via compareTo, e.g. ids 3, 1, 2 come out as 1, 2, 3.
       Collections.sort(models);

        return models;
    }

    /**
     * Each of these role-specific methods differs only in the XML resource it hands to
     * getModelList.
     */
    public static List<NineButtonModel> getStudentButton(Context context){
        return getModelList(context,R.xml.student);
    }

    public static List<NineButtonModel> getTeacherButton(Context context){
        return getModelList(context,R.xml.teacher);
    }
    public static List<NineButtonModel> getManagerButton(Context context){
        return getModelList(context,R.xml.manager);
    }
    public static List<NineButtonModel> getSchoolButton(Context context){
        return getModelList(context,R.xml.school);
    }
    //学生空间
    public static List<NineButtonModel> getStudentSpaceButton(Context context){
        return getModelList(context,R.xml.student_space);
    }

    public static List<NineButtonModel> getClassSpaceButton(Context context){
        return getModelList(context,R.xml.class_space);
    }
    public static List<NineButtonModel> getSettingButton(Context context){
        return getModelList(context,R.xml.setting);
    }

    @Override
    public String toString() {
        // Seven values joined by newlines in the order image, background, id, text, textColor,
        // textSize, showDot; Tag is not included.
        StringBuilder builder = new StringBuilder();
        builder.append(image+"\n");
        builder.append(background+"\n");
        builder.append(id+"\n");
        builder.append(text+"\n");
        builder.append(textColor+"\n");
        builder.append(textSize+"\n");
        builder.append(showDot);
        return builder.toString();
    }


}
