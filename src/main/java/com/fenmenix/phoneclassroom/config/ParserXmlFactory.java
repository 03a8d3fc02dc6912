/*
 * Turns XML response strings into TaskRecord and TaskCategory lists with an XmlPullParser. The two
 * parserXml overloads walk the events: a TaskRecord start tag creates a record stamped with the
 * current user's id, following child start tags fill its fields from their text, and the
 * TaskRecord end tag appends it to a list made at START_DOCUMENT. Along the way, SortType is
 * stored in shared preferences and category ids missing locally are collected in
 * NeedUpdateCategories. parseParentCategoryList treats Category elements the same way and also
 * saves each one through DALTask. One instance per process holds the preference helper and the
 * DALTask object.
 */
package com.fenmenix.phoneclassroom.config;

import android.content.Context;
import android.text.TextUtils;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserXmlFactory {
    private SharePreferenceUtil mPreferenceUtil;
    private DALTask mDALTask;

    private static volatile ParserXmlFactory mFactory;

    /**
     * Double-checked locking on a volatile field. Only the context passed on the first call is
     * used to build the preference helper; later context arguments are ignored.
     */
    public static ParserXmlFactory getInstance(Context context) {
        if (mFactory == null) {
            synchronized (ParserXmlFactory.class) {
                if (mFactory == null) {
                    mFactory = new ParserXmlFactory(context);
                }
            }
        }
        return mFactory;
    }

    private ParserXmlFactory(Context context) {
        mPreferenceUtil = new SharePreferenceUtil(context);
        mDALTask = DALTask.getDefaultOrEmpty();
    }

    /**
     * Only XmlPullParserException and IOException are caught. In that case the records gathered so
     * far are returned, or null if the failure came before the first event. A
     * NumberFormatException from a bad numeric field reaches the caller.
     */
    public List<TaskRecord> parserXml(String xmlStringBody) {
        List<TaskRecord> taskRecordArrayList = null;
        TaskRecord taskRecord = null;
        // Cleared first, so afterwards the list holds only ids from this document, not from an
        // earlier parse.
        NeedUpdateCategories.getInstance().clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStringBody));
            //获取当前事件类型
            int eventType = xmlPullParser.getEventType();
            // Each pass handles the current event, then next() at the bottom advances. getName is
            // null for non-tag events, and TextUtils.equals accepts null.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //获取元素名
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The TaskCount element is skipped outright, and tags not named in the
                        // chain below are ignored. Matching is case-sensitive, unlike the lookups
                        // in XMLBase.
                        if (!TextUtils.equals("TaskCount", name)) {
                            if (TextUtils.equals("SortType", name)) {
                                // Only "0" stores true; any other integer stores false. For
                                // example, <SortType>1</SortType> saves false under the key
                                // "SortType".
                                boolean result = Integer.parseInt(xmlPullParser.nextText()) == 0;
                                mPreferenceUtil.setBoolean("SortType", result);
                            } else if (TextUtils.equals("TaskRecord", name)) {
                                // Each TaskRecord start tag begins a new object, and every field
                                // tag after it writes into that object until the next TaskRecord
                                // starts.
                                taskRecord = new TaskRecord();
                                taskRecord.setUserId(ContentManagement.getContentManagement().getCurrentUser().getId());
                            } else if (TextUtils.equals("Id", name)) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's END_TAG, so field end tags are consumed here and
                                // never reach the END_TAG case.
                                taskRecord.setTaskRecordId(Long.parseLong(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("ActivityId", name)) {
                                taskRecord.setActivityId(Long.parseLong(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("CategoryId", name)) {
                                long textCategoryId = Long.parseLong(xmlPullParser.nextText());
                                taskRecord.setCategoryId(textCategoryId);
                                // Local lookup through DALTask; when no category is stored for
                                // this id, the id is queued for refresh.
                                TaskCategory taskCategory = mDALTask.getTaskCategoryById(textCategoryId);
                                if (taskCategory == null) {
                                    NeedUpdateCategories.getInstance().add(textCategoryId);
                                }
                            } else if (TextUtils.equals("Title", name)) {
                                taskRecord.setTitle(xmlPullParser.nextText());
                            } else if (TextUtils.equals("StartTime", name)) {
                                // Every timestamp field is parsed with the pattern yyyy-MM-dd
                                // HH:mm:ss.SSS, which includes milliseconds.
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setStartTime(timestamp);
                            } else if (TextUtils.equals("EndTime", name)) {
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setEndTime(timestamp);
                            }else if (TextUtils.equals("RecordCreatedTime", name)) {
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setRecordCreatedTime(timestamp);
                            } else if (TextUtils.equals("Type", name)) {
                                taskRecord.setType(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("ProgressCode", name)) {
                                taskRecord.setProgressCode(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("ValidState", name)) {
                                String text = xmlPullParser.nextText();
                                // Empty text becomes 0 instead of an exception. Type, ProgressCode
                                // and ExamRecordState have no such guard, so empty text there
                                // throws.
                                int validState = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                                taskRecord.setValidState(validState);
                            }else if (TextUtils.equals("StudyProgress", name)) {
                                String text = xmlPullParser.nextText();
                                // Empty text gives 0f; otherwise the text is parsed as a float, so
                                // "0.75" gives 0.75f.
                                float studyProgress = TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
                                taskRecord.setStudyProgress(studyProgress);
                            } else if (TextUtils.equals("ValidDate", name)) {
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setValidDate(timestamp);
                            }else if (TextUtils.equals("PaymentURL", name)) {
                                taskRecord.setPaymentURL(xmlPullParser.nextText());
                            }
                            else if (TextUtils.equals("ProgressType", name)) {
                                String text = xmlPullParser.nextText();
                                int progressType = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                                taskRecord.setProgressType(progressType);
                            }
                            else if (TextUtils.equals("ExamRecordState", name)) {
                                taskRecord.setExamRecordState(Integer.parseInt(xmlPullParser.nextText()));
                            }else if (TextUtils.equals("NeedAuth", name)) {
                                String text = xmlPullParser.nextText();
                                int needAuth = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                                taskRecord.setNeedAuth(needAuth);
                            }
                        }


                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals("TaskRecord", name)) {
                            // A record is added only when its closing tag arrives, so one left
                            // open by a parse error is dropped.
                            taskRecordArrayList.add(taskRecord);
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        // getEventType reports START_DOCUMENT first, so the list exists before any
                        // TaskRecord end tag is handled.
                        taskRecordArrayList = new ArrayList<>();
                        break;
                    default:
                        break;
                }
                //继续获取下一个事件
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", taskRecordArrayList + "=====");
        return taskRecordArrayList;
    }

    /**
     * Same walk as the single-argument version, but each record also gets taskType set to type.
     * RecordCreatedTime, ValidState, StudyProgress, ValidDate and PaymentURL are not read here, so
     * those fields stay unset.
     */
    public List<TaskRecord> parserXml(String xmlStringBody, int type) {
        List<TaskRecord> taskRecordArrayList = null;
        TaskRecord taskRecord = null;
        NeedUpdateCategories.getInstance().clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStringBody));
            //获取当前事件类型
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //获取元素名
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!TextUtils.equals("TaskCount", name)) {
                            if (TextUtils.equals("SortType", name)) {
                                boolean result = Integer.parseInt(xmlPullParser.nextText()) == 0;
                                mPreferenceUtil.setBoolean("SortType", result);
                            } else if (TextUtils.equals("TaskRecord", name)) {
                                taskRecord = new TaskRecord();
                                // Set when the record is created, so every record from one call
                                // carries the same task type.
                                taskRecord.setTaskType(type);
                                taskRecord.setUserId(ContentManagement.getContentManagement().getCurrentUser().getId());
                            } else if (TextUtils.equals("Id", name)) {
                                taskRecord.setTaskRecordId(Long.parseLong(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("ActivityId", name)) {
                                taskRecord.setActivityId(Long.parseLong(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("CategoryId", name)) {
                                long textCategoryId = Long.parseLong(xmlPullParser.nextText());
                                taskRecord.setCategoryId(textCategoryId);
                                TaskCategory taskCategory = mDALTask.getTaskCategoryById(textCategoryId);
                                if (taskCategory == null) {
                                    NeedUpdateCategories.getInstance().add(textCategoryId);
                                }
                            } else if (TextUtils.equals("Title", name)) {
                                taskRecord.setTitle(xmlPullParser.nextText());
                            } else if (TextUtils.equals("StartTime", name)) {
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setStartTime(timestamp);
                            } else if (TextUtils.equals("EndTime", name)) {
                                long timestamp = TimeUtils.string2timestamp(xmlPullParser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS");
                                taskRecord.setEndTime(timestamp);
                            } else if (TextUtils.equals("Type", name)) {
                                taskRecord.setType(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (TextUtils.equals("ProgressCode", name)) {
                                taskRecord.setProgressCode(Integer.parseInt(xmlPullParser.nextText()));
                            }
                            else if (TextUtils.equals("ProgressType", name)) {
                                String text = xmlPullParser.nextText();
                                int progressType = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                                taskRecord.setProgressType(progressType);
                            }
                            else if (TextUtils.equals("ExamRecordState", name)) {
                                taskRecord.setExamRecordState(Integer.parseInt(xmlPullParser.nextText()));
                            }else if (TextUtils.equals("NeedAuth", name)) {
                                String text = xmlPullParser.nextText();
                                int needAuth = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                                taskRecord.setNeedAuth(needAuth);
                            }
                        }


                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals("TaskRecord", name)) {
                            taskRecordArrayList.add(taskRecord);
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        taskRecordArrayList = new ArrayList<>();
                        break;
                    default:
                        break;
                }
                //继续获取下一个事件
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", taskRecordArrayList + "=====");
        return taskRecordArrayList;
    }

    /**
     * Unlike the task parses, the list is created up front, so an early failure or an empty
     * document returns an empty list rather than null. NeedUpdateCategories is not touched here.
     */
    public List<TaskCategory> parseParentCategoryList(String xml) {
        L.d("刷新任务分类时存在的信息：" + xml);
        List<TaskCategory> taskCategories = new ArrayList<>();
        TaskCategory taskCategory = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));
            //获取当前事件类型
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //获取元素名
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The Categorys wrapper is skipped, and each Category start tag begins a
                        // new category stamped with the current user's id.
                        if (!TextUtils.equals("Categorys", name)) {
                            if (TextUtils.equals("Category", name)) {
                                taskCategory = new TaskCategory();
                                taskCategory.setUserId(ContentManagement.getContentManagement().getCurrentUser().getId());
                            } else if (TextUtils.equals("Id", name)) {
                                String text = xmlPullParser.nextText();
                                // An empty Id becomes -1 instead of an exception.
                                long id = TextUtils.isEmpty(text) ? -1 : Long.parseLong(text);
                                taskCategory.setId(id);
                                // The string id is the numeric id plus "|1", so id 42 gives "42|1"
                                // and an empty id gives "-1|1".
                                taskCategory.setStrId(taskCategory.getId() + "|" + "1");
                            } else if (TextUtils.equals("Name", name)) {
                                taskCategory.setName(xmlPullParser.nextText());
                            } else if (TextUtils.equals("ShowType", name)) {
                                String text = xmlPullParser.nextText();
                                // An empty ShowType becomes special type 7.
                                int specialType = TextUtils.isEmpty(text) ? 7 : Integer.parseInt(text);
                                taskCategory.setSpecialType(specialType);
                            } else if (TextUtils.equals("Parentid", name)) {
                                String text = xmlPullParser.nextText();
                                // An empty Parentid becomes 0. The tag is matched exactly as
                                // "Parentid", with a lowercase i.
                                long parentId = TextUtils.isEmpty(text) ? 0 : Long.parseLong(text);
                                taskCategory.setParentId(parentId);
                            } else if (TextUtils.equals("ImgURL", name)) {
                                taskCategory.setImageUrl(xmlPullParser.nextText());
                            }
                        }


                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals("Category", name)) {
                            // Each category is added and saved as soon as its end tag is reached,
                            // so categories saved before a later parse error stay saved.
                            taskCategories.add(taskCategory);
                            mDALTask.saveCategory(taskCategory);
                        }
                        break;
                    default:
                        break;
                }
                //继续获取下一个事件
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return taskCategories;
    }


}
