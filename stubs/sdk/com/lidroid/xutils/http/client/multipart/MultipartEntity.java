// Stand-in for xUtils 2's multipart request body: the served httpmime MultipartEntity (addPart,
// and the HttpEntity that HttpPost sends) under xUtils' name.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
