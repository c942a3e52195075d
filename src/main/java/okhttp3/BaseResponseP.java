package okhttp3;

/**
 * Base of the answers that SimpleRequestBody parses: it creates one and hands it the body.
 */
public class BaseResponseP {

    public int code;

    public Object parseData(String data) {
        return JsonParser.parseModel(data, getClass());
    }
}
