// Stand-in for the RequestParams of xUtils3, which is not published to a registry: collects a request and builds it as
// an OkHttp request.
package org.xutils.http;

import org.json.JSONObject;
import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String uri;
    private final List<KeyValue> headers = new ArrayList<>();
    private final List<KeyValue> queryParams = new ArrayList<>();
    private final List<KeyValue> bodyParams = new ArrayList<>();
    private boolean asJsonContent;
    private String bodyContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** A header without a value is left out, as xUtils does. */
    public void addHeader(String name, String value) {
        if (value != null) {
            headers.add(new KeyValue(name, value));
        }
    }

    /** Goes to the query string on a GET and to the body otherwise. */
    public void addParameter(String name, Object value) {
        bodyParams.add(new KeyValue(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new KeyValue(name, value));
    }

    public void addBodyParameter(String name, Object value) {
        bodyParams.add(new KeyValue(name, value));
    }

    public List<KeyValue> getBodyParams() {
        return bodyParams;
    }

    /** Sends the body parameters (or the body content) as JSON instead of a form. */
    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public void setBodyContent(String content) {
        bodyContent = content;
    }

    Request build(String method) {
        boolean get = method.equals("GET");
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        for (KeyValue kv : queryParams) {
            url.addQueryParameter(kv.key, String.valueOf(kv.value));
        }
        if (get) {
            for (KeyValue kv : bodyParams) {
                url.addQueryParameter(kv.key, String.valueOf(kv.value));
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (KeyValue kv : headers) {
            request.addHeader(kv.key, (String) kv.value);
        }
        return request.method(method, get ? null : body()).build();
    }

    private RequestBody body() {
        if (bodyContent != null) {
            return RequestBody.create(bodyContent, asJsonContent ? JSON : MediaType.get("text/plain; charset=utf-8"));
        }
        if (asJsonContent) {
            // JSONObject wraps the values, so an array becomes a JSON array.
            Map<String, Object> json = new LinkedHashMap<>();
            for (KeyValue kv : bodyParams) {
                json.put(kv.key, kv.value);
            }
            return RequestBody.create(new JSONObject(json).toString(), JSON);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (KeyValue kv : bodyParams) {
            // A File or stream value becomes its toString text here; xUtils3 sends such a value as
            // a multipart upload.
            form.add(kv.key, String.valueOf(kv.value));
        }
        return form.build();
    }
}
