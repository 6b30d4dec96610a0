/*
 * Splits a list of footer item groups into pages, each holding at most footer_page_item_count
 * content entries, for FooterPagerAdapter to show one page per pager position. create walks the
 * groups once in order and packs them greedily onto the current page. It splits any group too big
 * for one page across several pages and flushes a page as soon as it is full. Each group then
 * becomes a Group of Icons built only from entries that have a button image, with its title passed
 * through I18N.get.
 */
package com.bralevo.unified.footer.pager;

import android.content.Context;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.ActionData;

import java.util.ArrayList;
import java.util.List;

class FooterPagerModel {

    static class Icon {

        final String imageUrl;
        final ActionData actionData;

        private Icon(String imageUrl, ActionData actionData) {
            this.imageUrl = imageUrl;
            this.actionData = actionData;
        }
    }

    /**
     * A titled run of icons; when a source group is split, each slice becomes its own Group with
     * the same title.
     */
    static class Group {

        final String title;
        final List<Icon> iconList;

        private Group(String title, List<Icon> iconList) {
            this.title = title;
            this.iconList = iconList;
        }
    }

    static class Page {

        final List<Group> groupList;

        private Page(List<Group> groupList) {
            this.groupList = groupList;
        }

        /**
         * Sums icons across groups to decide centring. This can be lower than the entry count used
         * for paging, because entries without an image were dropped.
         */
        public int getIconCount() {
            int iconCount = 0;
            for (Group group : groupList) {
                iconCount += group.iconList.size();
            }
            return iconCount;
        }
    }

    public static FooterPagerModel create(Context context, List<Style> itemList) {
        int maxPageItemCount = context.getResources().getInteger(R.integer.footer_page_item_count);
        List<Page> pageList = new ArrayList<>();
        int currentPageItemCount = 0;
        List<Group> groupList = new ArrayList<>();
        for (Style item : itemList) {
            // Items with null or empty content produce no group and take no page space.
            if (item.getContent() == null || item.getContent().isEmpty()) {
                continue;
            }
            int groupSize = item.getContent().size();
            // A group larger than a whole page is cut. The first slice fills what is left of the
            // current page, each later slice fills a full page, and the remainder opens a new
            // page. Example with max 5, 2 already used and 9 entries: slices [0,3), [3,8) and
            // [8,9) give two flushed pages and 1 entry on the next.
            if (groupSize > maxPageItemCount) {
                int start = 0;
                while (groupSize - start > maxPageItemCount) {
                    int end = start + (maxPageItemCount - currentPageItemCount);
                    groupList.add(createGroup(item.getText(), item.getContent().getOrderedContent().subList(start, end)));
                    pageList.add(new Page(groupList));

                    currentPageItemCount = 0;

                    groupList = new ArrayList<>();

                    start = end;
                }
                groupList.add(createGroup(item.getText(), item.getContent().getOrderedContent().subList(start, groupSize)));
                currentPageItemCount = groupSize - start;
            } else {
                // A group that fits on a page, but not in the space left, moves whole to a fresh
                // page instead of being split. The page flushed here is never empty, since an
                // empty page has room for any group of up to max entries.
                if (groupSize + currentPageItemCount > maxPageItemCount) {
                    pageList.add(new Page(groupList));
                    currentPageItemCount = 0;
                    groupList = new ArrayList<>();
                }
                currentPageItemCount += groupSize;
                groupList.add(createGroup(item.getText(), item.getContent().getOrderedContent()));
            }
            // Flushing exactly full pages keeps currentPageItemCount below max at the top of the
            // loop, so the first slice in the split branch is never empty.
            if (currentPageItemCount == maxPageItemCount) {
                pageList.add(new Page(groupList));
                currentPageItemCount = 0;
                groupList = new ArrayList<>();
            }
        }
        // Keeps the last, partly filled page; no trailing empty page is added.
        if (!groupList.isEmpty()) {
            pageList.add(new Page(groupList));
        }
        return new FooterPagerModel(pageList);
    }

    /**
     * Entries without a button image are skipped, so a Group may have fewer icons than entries, or
     * none.
     */
    private static Group createGroup(String title, List<Style> itemList) {
        List<Icon> iconList = new ArrayList<>(itemList.size());
        for (Style item : itemList) {
            if (item.getButtonImage() != null) {
                iconList.add(new Icon(item.getButtonImage(), item.getActionData()));
            }
        }
        return new Group(I18N.get(title), iconList);
    }

    final List<Page> pageList;

    private FooterPagerModel(List<Page> pageList) {
        this.pageList = pageList;
    }
}
