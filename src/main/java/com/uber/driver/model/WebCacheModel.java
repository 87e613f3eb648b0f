/*
 * Database row that caches a page's content, keyed by its url, with the time it was last
 * refreshed.
 */
package com.uber.driver.model;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

public class WebCacheModel {
    /**
     * The url is the primary key, so there is one row per page.
     */
    @Id
    private String url;
    private String content;
    private Date reflashTime;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReflashTime(Date reflashTime) {
        this.reflashTime = reflashTime;
    }
}
