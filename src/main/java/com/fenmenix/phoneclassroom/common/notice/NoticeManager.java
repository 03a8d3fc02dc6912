/*
 * Relays app events, such as showing news details or updating unread counts, to every registered
 * NoticeListener. A single lazily created manager holds the listeners in an ArrayList, and
 * noticAll calls each one in registration order with the action code and payload. Duplicates are
 * allowed, so a listener added twice is called twice, and removeListener removes one occurrence.
 */
package com.fenmenix.phoneclassroom.common.notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {
    //当点击某条新闻后，新闻详情窗口显示该条新寻
    public static final int Action_DisplayNewsContentDetails = 0X01; //显示新文详情

    //当点击某分类后，显示该分类的列表信息
    public static final int Action_CategoryList_SelectCategory = 0X02; //选择新闻分类

    //设置未读消息计数
    public static final int Action_Index_SetUnReadNewsCount = 0X03; //设置新闻新息计数

    //增加未读消息计数
    public static final int Action_Index_AddUnReadNewsCount = 0X04;

    //删除评论
    public static final int Action_Delete_Comment = 0X05;

    //刷新新闻列表
    public static final int Action_Index_ReflushNewsList = 0X06;

    private static NoticeManager manager;

    public static NoticeManager getNoticeManager(){
        if(null == manager){
            manager = new NoticeManager();
        }

        return manager;
    }


    //添加观察者立表容器
    private List<NoticeListener> listenerList;


    private NoticeManager(){
        listenerList = new ArrayList<NoticeListener>();
    }


    public  void addListener(NoticeListener listener){
        this.listenerList.add(listener);
    }


    /**
     * 通知所有观察者
     * @param action 动作识别码
     * @param value  通知内容
     */
    public void noticAll(int action,Object value){
        // Size is reread on each iteration, so a listener added during notification is also
        // called.
        for(int i=0;i<this.listenerList.size();i++){
            this.listenerList.get(i).onAction(action,value);
        }
    }


    public void removeListener(NoticeListener listener){
        this.listenerList.remove(listener);
    }
}
