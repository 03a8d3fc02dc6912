package com.fenmenix.phoneclassroom.newui.school.login;

import com.fenmenix.phoneclassroom.activitys.AgreeMentActivity;

/**
 * 注册页的用户协议，与 AgreeMentActivity 相同
 */
public class SchoolUserAgreementActivity extends AgreeMentActivity {
}
