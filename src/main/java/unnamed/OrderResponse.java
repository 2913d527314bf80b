package unnamed;

/**
 * Response paired with "order"; orderId and orderContent describe the placed order.
 */
public class OrderResponse extends BaseResponse {

	private String orderId;
	private String orderContent;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public OrderResponse() {
		super();
		// Must equal the method name of the request this response answers.
		setInterfaceName("order");
	}
}
