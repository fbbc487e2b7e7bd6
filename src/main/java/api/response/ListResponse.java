/*
 * A response that carries a typed list of items on top of the base response's map, code and
 * bundle.
 */
package api.response;

import java.util.List;
import java.util.Map;

public class ListResponse<T> extends BaseResponse
{
	public List<T> items;
	public ListResponse(Map<String, String> data, List<T> list)
	{
		super(data, false);
		items = list;
	}

	public ListResponse(BaseResponse other, List<T> list)
	{
		super(other);
		items = list;
	}
}
