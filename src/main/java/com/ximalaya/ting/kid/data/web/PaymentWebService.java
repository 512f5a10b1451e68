/*
 * Sends payment requests through WebServiceClient: listing XiPoint SKUs, placing album, content
 * and trade orders, and paging through paid orders. Each call builds a parameter map, taking the
 * user id and VIP status from AccountManager, sends it, and converts the wrapper response into a
 * domain object for the callback. The ProductId order instead runs synchronously and returns the
 * parsed result. Album, content and ProductId orders that come back with the HICOIN pay mode fire
 * a XiPoint change notification through AccountManager.
 */
package com.ximalaya.ting.kid.data.web;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PaidAlbumsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.payment.OrderInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.payment.TradeOrderItemDtos;
import com.ximalaya.ting.kid.data.web.internal.wrapper.payment.TradePaymentDto;
import com.ximalaya.ting.kid.data.web.internal.wrapper.payment.XiPointSkusWrapper;
import com.ximalaya.ting.kid.domain.model.biz.ProductId;
import com.ximalaya.ting.kid.domain.model.paid.PaidAlbums;
import com.ximalaya.ting.kid.domain.model.payment.OrderInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;
import com.ximalaya.ting.kid.domain.service.PaymentService;
import com.ximalaya.ting.kid.domain.service.TingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentWebService extends BaseTingService implements PaymentService {

	private WebServiceClient client;
	private AccountManager accountManager;

	/**
	 * Maps a pay mode to the channel id sent to the server: ALIPAY gives 1, HICOIN gives 8, and
	 * every other mode, WECHAT included, gives 2.
	 */
	private int toChannelTypeId(PayMode payMode) {
		if (payMode == PayMode.ALIPAY) {
			return 1;
		} else if (payMode == PayMode.HICOIN) {
			return 8;
		}
		return 2;
	}

	public PaymentWebService(AccountManager accountManager,
	                         WebServiceClient client, MMKV kv) {
		super(client.getEnv(), kv);
		this.client = client;
		this.accountManager = accountManager;
	}

	@Override
	public TingService.CancelToken getXiPointSkus(TingService.Callback<List<XiPointSku>> callback) {
		Map<String, Object> params = new HashMap<>();
		// The uid is left out when nobody is logged in, and the request is sent without it.
		if (accountManager.getAccount() != null) {
			params.put("uid", accountManager.getAccount().getId());
		}
		return client.getWithParams(ApiEndpoints.getXiPointSkusUrl(),
				params,
				new ResponseHandler<List<XiPointSku>, XiPointSkusWrapper>(callback) {
					@Override
					protected void handleResult(XiPointSkusWrapper map, TingService.Callback<List<XiPointSku>> requestCallback) {
						requestCallback.onSuccess(map.convert());
					}
				});
	}

	@Override
	public TingService.CancelToken placeOrder(long albumId,
	                              PayMode payMode,
	                              TingService.Callback<OrderInfo> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("albumId", albumId);
		// payScope is 2 for VIP accounts and 1 otherwise, including when there is no account.
		params.put("payScope", accountManager.isVip() ? 2 : 1);
		int channelTypeId = toChannelTypeId(payMode);
		params.put("channelTypeId", channelTypeId);
		// Channel 2 orders also carry a context field, a JSON string holding a fixed ip and
		// merchant id.
		if (channelTypeId == 2) {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("ip", "127.0.0.1");
			paramsMap.put("merchantId", 2376752);
			params.put("context", ResponseHandler.gson.toJson(paramsMap));
		}

		return client.postMap(ApiEndpoints.getPlaceOrderUrl(),
				params,
				new ResponseHandler<OrderInfo, OrderInfoWrapper>(callback) {
					@Override
					protected void handleResult(OrderInfoWrapper wrapper, TingService.Callback<OrderInfo> requestCallback) {
						OrderInfo info = wrapper.convert();
						// For HICOIN results, the handler waits three seconds on its thread, then
						// notifies XiPoint listeners, and only after that hands the order to the
						// callback, so the callback is delayed by the same pause.
						if (info.payMode == PayMode.HICOIN) {
							try {
								Thread.sleep(3000L);
							} catch (InterruptedException e) {
							}
							accountManager.notifyXiPointChanged();
						}
						requestCallback.onSuccess(info);
					}
				});
	}

	/**
	 * Follows the same flow as the album order, but is keyed by contentId and also sends
	 * deviceType "100".
	 */
	@Override
	public TingService.CancelToken placePepOrder(long contentId, PayMode payMode, TingService.Callback<OrderInfo> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("contentId", contentId);
		params.put("deviceType", "100");
		params.put("payScope", accountManager.isVip() ? 2 : 1);
		int channelTypeId = toChannelTypeId(payMode);
		params.put("channelTypeId", channelTypeId);
		if (channelTypeId == 2) {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("ip", "127.0.0.1");
			paramsMap.put("merchantId", 2376752);
			params.put("context", ResponseHandler.gson.toJson(paramsMap));
		}

		return client.postMap(ApiEndpoints.getPlacePepOrderUrl(),
				params,
				new ResponseHandler<OrderInfo, OrderInfoWrapper>(callback) {
					@Override
					protected void handleResult(OrderInfoWrapper wrapper, TingService.Callback<OrderInfo> requestCallback) {
						OrderInfo info = wrapper.convert();
						if (info.payMode == PayMode.HICOIN) {
							try {
								Thread.sleep(3000L);
							} catch (InterruptedException e) {
							}
							accountManager.notifyXiPointChanged();
						}
						requestCallback.onSuccess(info);
					}
				});
	}

	@Override
	public TingService.CancelToken queryPaidOrder(int page, int pageSize, TingService.Callback<PaidAlbums> callback) {
		Map<String, Object> params = new HashMap<>();
		// status is sent as a one-element array; businessType and status are fixed filter values.
		int[] statuses = new int[]{2};
		params.put("businessType", 201);
		params.put("status", statuses);
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		if (accountManager.getAccount() != null) {
			params.put("uid", accountManager.getAccount().getId());
		}

		return client.postMap(ApiEndpoints.getPaidOrdersUrl(),
				params,
				new ResponseHandler<PaidAlbums, PaidAlbumsWrapper>(callback) {
					@Override
					protected void handleResult(PaidAlbumsWrapper wrapper,
					                            TingService.Callback<PaidAlbums> requestCallback) {
						requestCallback.onSuccess(wrapper.convert());
					}
				});
	}

	@Override
	public TingService.CancelToken placeOrder(XiPointSku xiPointSku, int count, PayMode payMode, TingService.Callback<OrderInfo> callback) {
		// Requires a logged-in account, because its id is read directly for buyerId and for the
		// payment dto. The channel here is 1 for ALIPAY and 2 for everything else, so HICOIN gives
		// 2 rather than the 8 from toChannelTypeId. No context is added, and the result is passed
		// on without a XiPoint notification.
		Map<String, Object> params = new HashMap<>();
		params.put("buyerId", accountManager.getAccount().getId());
		params.put("domain", 1);
		params.put("businessTypeId", 100);
		List<TradeOrderItemDtos> tradeOrderItemDtosList = new ArrayList<>();
		tradeOrderItemDtosList.add(new TradeOrderItemDtos(xiPointSku.itemId, count));
		params.put("tradeOrderItemDtos", tradeOrderItemDtosList);
		params.put("tradePaymentDto", new TradePaymentDto(accountManager.getAccount().getId(),
				payMode == PayMode.ALIPAY ? 1 : 2));
		return client.postMap(ApiEndpoints.getTradeOrderUrl(),
				params,
				new ResponseHandler<OrderInfo, OrderInfoWrapper>(callback) {

					@Override
					protected void handleResult(OrderInfoWrapper wrapper,
					                            TingService.Callback<OrderInfo> requestCallback) {
						OrderInfo orderInfo = wrapper.convert();
						requestCallback.onSuccess(orderInfo);
					}
				});
	}

	/**
	 * Blocks the calling thread: executePostMap runs the request and ResponseParser.parse converts
	 * the response, throwing on failure. It needs a logged-in account. The context JSON is added
	 * only for WECHAT, and a HICOIN result notifies XiPoint listeners at once, without the pause
	 * the callback variants use.
	 */
	@Override
	public OrderInfo placeOrder(ProductId productId,
	                            PayMode payMode) throws Throwable {
		Map<String, Object> params = new HashMap<>();
		params.put("buyerId", accountManager.getAccount().getId());
		params.put("domain", 1);
		params.put("businessTypeId", productId.getType());
		List<TradeOrderItemDtos> tradeOrderItemDtosList = new ArrayList<>();
		tradeOrderItemDtosList.add(new TradeOrderItemDtos(productId.getId(), 1));
		params.put("tradeOrderItemDtos", tradeOrderItemDtosList);
		params.put("tradePaymentDto", new TradePaymentDto(accountManager.getAccount().getId(),
				toChannelTypeId(payMode)));
		if (payMode == PayMode.WECHAT) {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("ip", "127.0.0.1");
			paramsMap.put("merchantId", 2376752);
			params.put("context", ResponseHandler.gson.toJson(paramsMap));
		}

		OrderInfo info = new ResponseParser<OrderInfo,
				OrderInfoWrapper>(client.executePostMap(ApiEndpoints.getTradeOrderUrl(), params)) {
			@Override
			protected OrderInfo transform(OrderInfoWrapper wrapper) throws Throwable {
				return wrapper.convert();
			}
		}.parse();
		if (info.payMode == PayMode.HICOIN) {
			accountManager.notifyXiPointChanged();
		}
		return info;
	}
}
