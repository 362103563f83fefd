/*
 * Builds a tabbed picker of photo sizes. onActivityCreated asks the static setItems to fill a list
 * of six pages. Each page pairs a tab title with a PhotoSizeListFragment that holds a fixed list
 * of Photo entries. The list then goes to setupViewPager from TabFragment. Once the view has been
 * laid out, a posted task resizes the ViewPager to fit inside the parent fragment's view. A fresh
 * page list is built on each call, so instances share no page state.
 */
package com.my.photo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.lf.app.App;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoSizeTabFragment extends TabFragment {

    public void cancel(View v) {
        
    }

    public void goToPay(View v) {
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts empty and must be filled by setItems before setupViewPager reads it,
        // because the pager is built from the pages the list holds at that moment.
        ArrayList<TabFragment.Page> pages = new ArrayList<>();
        setItems(pages);
        setupViewPager(pages);
        TabLayout tabLayout = getView().findViewById(R.id.tabLayout);
        // Scrollable mode lets the six tabs keep their natural widths and scroll sideways instead
        // of being squeezed into the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        FontHelper.applyFont(App.mContext, getTabLayout(), "app_font.ttf");
        // Posting defers the sizing until after a layout pass; if read any earlier, the parent's
        // measured height can still be zero.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // Fit the pager into the parent's height minus the status bar and the 48dp tab strip
                ViewGroup.LayoutParams layoutParams = getViewPager().getLayoutParams();
                // Worked example: a parent measured at 1920 px, a 72 px status bar and 48dp at
                // density 3 (144 px) give a pager height of 1920 - 72 - 144 = 1704 px.
                // getParentFragment() must be non-null, so this fragment has to be nested inside
                // another fragment.
                layoutParams.height = PhotoSizeTabFragment.this.getParentFragment().getView().getMeasuredHeight()
                        - QMUIDisplayHelper.getStatusBarHeight(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 48);
                getViewPager().setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params declared on the layout's root element
        // are not applied; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.p_layout_photo_size, null);
    }

    /**
     * It is static, so it can fill any page list without an instance. It appends six pages in a
     * fixed order, and that order is the tab order. It never clears the list first, so calling it
     * twice on one list doubles the tabs. Each new Photo gets a name, two numbers, a text note and
     * a constant from Photo.
     */
    public static void setItems(List<Page> pages) {
        ArrayList<Photo> common = new ArrayList<>();
        // The first two entries reuse shared constants from Photo instead of creating new
        // instances.
        common.add(Photo.PHOTO_1);
        common.add(Photo.PHOTO_2);
        common.add(new Photo("小一寸", 22, 32, "无要求", Photo.BGS_ALL));
        common.add(new Photo("小二寸", 35, 45, "无要求", Photo.BGS_ALL));
        common.add(new Photo("大一寸", 33, 48, "无要求", Photo.BGS_ALL));
        common.add(new Photo("大二寸", 35, 53, "无要求", Photo.BGS_ALL));
        common.add(new Photo("三寸照", 55, 84, "无要求", Photo.BGS_ALL));
        common.add(new Photo("四寸照", 76, 102, "无要求", Photo.BGS_ALL));
        PhotoSizeListFragment commonFragment = new PhotoSizeListFragment();
        // Each list fragment gets its items before it is wrapped in a Page, so the pager receives
        // fragments that already carry their data.
        commonFragment.setItems(common);
        pages.add(new Page("常规尺寸", commonFragment));

        ArrayList<Photo> student = new ArrayList<>();
        student.add(new Photo("中小学毕业证", 23, 30, "无要求", Photo.BGS_RBW));
        student.add(new Photo("成教毕业证", 41, 54, "无要求", Photo.BGS_RBW));
        student.add(new Photo("学士学位照", 33, 48, "≤10kb", Photo.BGS_B));
        student.add(new Photo("学历证书照", 33, 48, "≤10kb", Photo.BGS_B));
        student.add(new Photo("成人自考", 30, 40, "≤30kb", Photo.BGS_B2));
        student.add(new Photo("大学毕业照", 35, 49, "无要求", Photo.BGS_B));
        student.add(new Photo("高中毕业照", 35, 49, "无要求", Photo.BGS_RB));
        student.add(new Photo("初中毕业照", 35, 49, "无要求", Photo.BGS_RB));
        student.add(new Photo("中小学学生照", 26, 32, "≤60kb", Photo.BGS_B2));
        student.add(new Photo("大学入学照", 26, 32, "无要求", Photo.BGS_ALL));
        student.add(new Photo("小学入学照", 25, 35, "≤500kb", Photo.BGS_BW));
        student.add(new Photo("初中入学照", 26, 32, "无要求", Photo.BGS_B2));
        student.add(new Photo("幼儿入学照", 26, 32, "无要求", Photo.BGS_RB));
        student.add(new Photo("高考报名", 41, 54, "≤500kb", Photo.BGS_ALL));
        student.add(new Photo("香港入学照", 38, 40, "≤400kb", Photo.BGS_ALL));

        PhotoSizeListFragment studentFragment = new PhotoSizeListFragment();
        studentFragment.setItems(student);
        pages.add(new Page("学生证类", studentFragment));

        ArrayList<Photo> exam = new ArrayList<>();
        exam.add(new Photo("教师资格证", 32, 43, "≤200", Photo.BGS_W));
        exam.add(new Photo("税务师考试", 25, 35, "5~30kb", Photo.BGS_ALL));
        exam.add(new Photo("注册会计师", 15, 19, "2~20kb", Photo.BGS_ALL));
        exam.add(new Photo("全国计算机等级考试", 33, 48, "20~200kb", Photo.BGS_W));
        exam.add(new Photo("全国英语等级考试", 33, 48, "10~50kb", Photo.BGS_BW));
        exam.add(new Photo("护士资格证", 25, 35, "20~45kb", Photo.BGS_W));
        exam.add(new Photo("考研", 45, 60, "100~10240kb", Photo.BGS_ALL));
        exam.add(new Photo("韩语考试", 30, 40, "20~200kb", Photo.BGS_RBW));
        exam.add(new Photo("日语考试", 30, 40, "20~200kb", Photo.BGS_W));
        exam.add(new Photo("计算机考试", 35, 45, "无要求", Photo.BGS_RBW));
        exam.add(new Photo("公务员考试", 35, 45, "无要求", Photo.BGS_ALL));
        exam.add(new Photo("医护英语", 25, 38, "无要求", Photo.BGS_ALL));
        exam.add(new Photo("商务英语", 25, 34, "无要求", Photo.BGS_W));
        exam.add(new Photo("学位英语", 33, 48, "20kb", Photo.BGS_ALL));
        exam.add(new Photo("英语三级", 33, 48, "20kb", Photo.BGS_B2));
        exam.add(new Photo("英语四六级", 26, 37, "≤50kb", Photo.BGS_ALL));
        // A title can appear more than once with different values; both entries are added, and
        // nothing here removes repeated names.
        exam.add(new Photo("英语四六级", 12, 16, "≤60kb", Photo.BGS_ALL));
        exam.add(new Photo("特岗教师", 25, 35, "≤200kb", Photo.BGS_RBW));
        exam.add(new Photo("幼师资格证", 25, 35, "≤200kb", Photo.BGS_W));
        exam.add(new Photo("中小学教师证", 25, 35, "≤200kb", Photo.BGS_W));
        exam.add(new Photo("电子护士证", 30, 40, "20~80kb", Photo.BGS_W));
        exam.add(new Photo("护士资格证", 25, 35, "≤200kb", Photo.BGS_RB));
        exam.add(new Photo("护士考试", 25, 35, "20~45kb", Photo.BGS_W));
        exam.add(new Photo("高级会计师", 25, 35, "10~30kb", Photo.BGS_W));
        exam.add(new Photo("中级会计师", 25, 35, "≤30kb", Photo.BGS_W));
        exam.add(new Photo("初级会计师", 25, 35, "≤10kb", Photo.BGS_W));

        PhotoSizeListFragment examFragment = new PhotoSizeListFragment();
        examFragment.setItems(exam);
        pages.add(new Page("考试证类", examFragment));

        ArrayList<Photo> idCard = new ArrayList<>();
        idCard.add(new Photo("国家司法考试", 35, 53, "40~100kb", Photo.BGS_RBW));
        idCard.add(new Photo("社保证", 26, 32, "15~35kb", Photo.BGS_W));
        idCard.add(new Photo("二级建造师", 25, 34, "2~20kb", Photo.BGS_W));
        idCard.add(new Photo("一级建造师证冲印版", 25, 35, "无要求", Photo.BGS_W));
        idCard.add(new Photo("一级建造师电子版", 34, 45, "无要求", Photo.BGS_B));
        idCard.add(new Photo("健康证", 25, 35, "无要求", Photo.BGS_RBWB2));
        idCard.add(new Photo("警官证", 34, 45, "40~150kb", Photo.BGS_RBW));
        idCard.add(new Photo("人力资源管理师", 35, 49, "40~80kb", Photo.BGS_RBWB2));
        idCard.add(new Photo("人力资源资格证", 14, 18, "≤20kb", Photo.BGS_RBW));
        idCard.add(new Photo("建造师", 33, 48, "无要求", Photo.BGS_RBW));
        idCard.add(new Photo("雅思", 33, 48, "无要求", Photo.BGS_W));
        idCard.add(new Photo("普通话", 33, 48, "无要求", Photo.BGS_RBW));
        idCard.add(new Photo("医师资格考试", 25, 35, "25~40kb", Photo.BGS_RBW));
        idCard.add(new Photo("考研照", 33, 48, "20~200kb", Photo.BGS_BW));
        idCard.add(new Photo("法律资格证", 35, 53, "≤200kb", Photo.BGS_ALL));

        PhotoSizeListFragment idCardFragment = new PhotoSizeListFragment();
        idCardFragment.setItems(idCard);
        pages.add(new Page("证件照类", idCardFragment));

        ArrayList<Photo> visa = new ArrayList<>();
        visa.add(new Photo("新西兰签证", 76, 102, "无要求", Photo.BGS_W));
        visa.add(new Photo("文莱签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("挪威签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("俄罗斯签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("意大利签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("澳大利亚签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("法国签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("越南签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("泰国签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("日本护照", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("韩国签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("英国签证", 35, 45, "无要求", Photo.BGS_W));
        visa.add(new Photo("美国签证", 51, 51, "≤240kb", Photo.BGS_W));
        visa.add(new Photo("日本签证", 45, 45, "无要求", Photo.BGS_W));

        PhotoSizeListFragment visaFragment = new PhotoSizeListFragment();
        visaFragment.setItems(visa);
        pages.add(new Page("签证照类", visaFragment));

        // The last page holds only one entry.
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo("简历照", 25, 35, "无要求", Photo.BGS_ALL));

        PhotoSizeListFragment otherFragment = new PhotoSizeListFragment();
        otherFragment.setItems(photos);
        pages.add(new Page("其他尺寸", otherFragment));

    }
}
