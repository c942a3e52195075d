package okhttp3;

import java.util.Map;

/**
 * A request that knows its own URL, tag and parameters; see SimpleRequestBody.Builder.params.
 */
public abstract class BaseRequest {

    public abstract Map<String, Object> getParams();

    public abstract String getUrl();

    public abstract String getTag();
}
