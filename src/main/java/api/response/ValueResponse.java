package api.response;

import java.util.Map;

/** The actual data is provided by the value field. */
public class ValueResponse<T> extends BaseResponse
{
    public T value;

    public ValueResponse(Map<String, String> data, T value) {
    	super(data, false);
    	this.value = value;
	}

	/** Create from a base reponse and a value */
    public ValueResponse(BaseResponse other, T value) {
	    super(other);
	    this.value = value;
    }

	public ValueResponse(Map<String, String> data, boolean strict, T value)
	{
		super(data, strict);
		this.value = value;
	}
}
