package com.selratix.weijian.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.common.BaseFragment;

/**
 * 底部栏：每个标签对应 MainActivity 的一个主页面，点击切换页面，当前页面的标签高亮。
 */
public class MainBottomFragment extends BaseFragment<MainActivity> implements View.OnClickListener {

    // 标签顺序与布局中的视图一一对应
    private static final String[] TAGS = {
            MainActivity.F_TAG_MAIN_MAP,
            MainActivity.F_TAG_MAIN_MSG,
            MainActivity.F_TAG_MAIN_DISCOVERY,
            MainActivity.F_TAG_MAIN_RELATION,
            MainActivity.F_TAG_MAIN_ME
    };
    /**
     * IDS[i] is the view for TAGS[i]. Both arrays must keep the same length and order, or a tab
     * opens the wrong page or onViewCreated indexes past the end.
     */
    private static final int[] IDS = {
            R.id.tv_bottom_map,
            R.id.tv_bottom_msg,
            R.id.tv_bottom_discovery,
            R.id.tv_bottom_relation,
            R.id.tv_bottom_me
    };

    /**
     * Filled in onViewCreated and nulled in onDestroyView. updateTabs skips null slots, so a
     * selection made with no view is only stored.
     */
    private final TextView[] tabs = new TextView[TAGS.length];
    // changeMain 可能在视图创建前调用 selectBottom，先记下，视图创建后再显示
    private String selectedTag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < TAGS.length; i++) {
            tabs[i] = (TextView) view.findViewById(IDS[i]);
            tabs[i].setTag(TAGS[i]);
            tabs[i].setOnClickListener(this);
        }
        updateTabs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = null;
        }
    }

    /**
     * 标记选中的标签
     */
    public void selectBottom(String tag) {
        selectedTag = tag;
        updateTabs();
    }

    private void updateTabs() {
        for (TextView tab : tabs) {
            if (tab == null)
                continue;
            // Every tab gets its tag in onViewCreated. A selectedTag that is null or not in TAGS
            // leaves every tab unselected.
            boolean selected = tab.getTag().equals(selectedTag);
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.blue : R.color.text_dark));
        }
    }

    /**
     * A click does not highlight by itself; the highlight changes only through selectBottom.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).changeMain((String) v.getTag());
    }
}
