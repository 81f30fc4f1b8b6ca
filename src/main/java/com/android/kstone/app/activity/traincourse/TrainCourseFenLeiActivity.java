package com.android.kstone.app.activity.traincourse;

import com.android.kstone.app.activity.me.MyCourseActivity;

/**
 * @Description:课程分类与我的课程：Home 打开的名字，就是 MyCourseActivity（intent 的 "type": 1 我的课程, 2 课程分类）
 */
public class TrainCourseFenLeiActivity extends MyCourseActivity {
}
