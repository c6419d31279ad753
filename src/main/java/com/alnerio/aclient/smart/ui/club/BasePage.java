/*
 * Emulates an activity back stack inside one host activity. Pages built with the one-argument
 * constructor are pushed onto a static list whose last element is the top page. setVisible(true)
 * hands the page's root view to ClubMainActivity.showCurrentView. setVisible(false) pops and
 * destroys the top page and reshows the one beneath it, or finishes the host activity when only
 * one page is left.
 */
package com.alnerio.aclient.smart.ui.club;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 * 模仿Activity的管理系统
 */
public abstract class BasePage {
    /**
     * Static, so it is shared by every page instance; the last element is treated as the visible
     * top of the stack.
     */
    private static List<BasePage> container_BasePages = new ArrayList<BasePage>(17);
    public ClubMainActivity root_activity;
    public BasePage parent;
    public View root_view;
    /**
     * 界面的handler，与系统的消息队列进行绑定
     */
    public Handler handler;

    /**
     * Static and overwritten by every constructor with an inflater for the latest host activity;
     * subclasses inflate their layouts through it.
     */
    public static LayoutInflater mInflater = null;

    public BasePage(ClubMainActivity root_activity) {
        this(root_activity, null);
        // Only this constructor pushes the page, and it does so after the two-argument constructor
        // has run; pages built directly with the other constructor are never on the stack.
        container_BasePages.add(this);
    }

    public BasePage(ClubMainActivity root_activity, BasePage parent) {
        setParent(parent);
        this.root_activity = root_activity;
        mInflater = LayoutInflater.from(root_activity);
    }

    /**
     * 设置上级界面
     */
    public void setParent(BasePage parent) {
        this.parent = parent;
    }

    /**
     * 回退界面
     */
    public final void backAction() {
        // Going back is the same as hiding, so it pops the top page.
        setVisible(false);
    }

    /**
     * 界面可见性控制
     */
    public final void setVisible(boolean isShow) {
        if (isShow) {
            if (root_view != null) {
                root_activity.showCurrentView(root_view);
            }
        } else {
            // Pops the last element, whichever page called this, and then shows the new top. For
            // example, with stack [A, B], page B is destroyed and A's view is shown.
            if (container_BasePages.size() > 1) {
                BasePage tempBasePage = container_BasePages.remove(container_BasePages.size() - 1);
                if (tempBasePage != null) {
                    tempBasePage.destory();
                }
                container_BasePages.get(container_BasePages.size() - 1).setVisible(true);
            } else if (container_BasePages.size() > 0) {
                root_activity.finish();
                for (BasePage tempBasePage : container_BasePages) {
                    if (tempBasePage != null) {
                        tempBasePage.destory();
                    }
                }
                container_BasePages.clear();
            }
        }
    }

    /**
     * 销毁函数，主要用来解除事件监听等操作
     */
    public void destory() {

    }
}
