package okhttp3;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    public static <T> T parseModel(String data, Class<T> clazz) {
        return JSON.parseObject(data, clazz);
    }
}
