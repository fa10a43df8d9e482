// Stand-in for xUtils 2's multipart part body: the served httpmime ContentBody under xUtils' name.
package com.lidroid.xutils.http.client.multipart.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
