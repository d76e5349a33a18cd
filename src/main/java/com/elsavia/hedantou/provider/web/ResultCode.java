/*
 * Maps numeric result codes to fixed Chinese messages, grouped by range: 0 to 21 for protocol and
 * transport errors, 10012 to 10015 for general failures, 20000 to 20041 for business rules, 30001
 * and 30002 for app and signature checks, and 404 to 601 for fetch, parse and network failures.
 * Each constant stores its number and message in two public fields. getEnum turns a received
 * number back into a constant and uses UNKNOWN for any number not declared.
 */
package com.elsavia.hedantou.provider.web;

public enum ResultCode {

    /**
     * Code 0 is the only success value. Every other constant describes a failure.
     */
    OK(0, "成功。"),

    /** 传输数据为空 */
    EMPTY_DATA(1, "传输数据为空"),
    /** 包头长度与包体不一致 */
    INVALID_LENGTH(2, "包头长度与包体不一致"),
    /** 无效的接口编号(Action) */
    INVALID_ACTION(3, "无效的接口编号(Action)"),
    /** 数据解密失败 */
    DECRYPT_FAILED(4, "数据解密失败"),
    /** POST数据失效，验证的包头时间戳和服务器时间戳之间的间隔超过一定时间 */
    INVALID_TIME_STAMP(5, "POST数据失效，验证的包头时间戳和服务器时间戳之间的间隔超过一定时间"),
    /** 数据加密失败 */
    ENCRYPT_FAILED(6, "数据加密失败"),
    /** 数据令牌校验失败 */
    INVALID_TOKEN(7, "数据令牌校验失败"),
    /** 登陆验证失败 */
    LOGIN_FAILED(8, "登陆验证失败"),
    /** 与action要求的加密方式不一致 */
    ENCRYPT_TYPE_ERROR(9, "与action要求的加密方式不一致"),
    /** 数据不完整 */
    INVALID_DATA(10, "数据不完整"),

    /** 强制要求输入验证码，对应框架action 1 */
    NEED_VERIFICATION_CODE(20, "强制要求输入验证码，对应框架action 1"),
    /** 输入的验证码不正确或为空，对应框架action 2 */
    INVALID_VERIFICATION_CODE(21, "输入的验证码不正确或为空，对应框架action 2"),

    /** 非法请求 */
    ILLEGAL_REQUEST(10012, "非法请求"),
    /** 其他错误 */
    UNKNOWN_ERROR(10013, "其他错误"),
    /** 数据保存失败 */
    SAVE_FAILED(10015, "数据保存失败"),

    /** 请登陆 */
    PLEASE_LOGIN(20000, "请登陆"),
    /** 不存在该商品期数 */
    INVALID_PERIOD(20001, "不存在该商品期数"),
    /** 添加购物车失败 */
    ADD_TO_CART_FAILED(20003, "添加购物车失败"),
    /** 昵称不能为空 */
    INVALID_NICKNAME(20004, "昵称不能为空"),
    /** 提交参数有误 */
    INVALID_PARAMETER(20005, "提交参数有误"),
    /** 最多填写三个地址 */
    INVALID_ADDRESS_NUMBER(20006, "最多填写三个地址"),
    /** 账户资金有误，请与客服人员联系 */
    BALANCE_ERROR(20007, "账户资金有误，请与客服人员联系"),
    /** 订单不存在 */
    ORDER_NOT_EXIST(20008, "订单不存在"),
    /** 删除地址失败 */
    ADDRESS_DELETE_FAILED(20009, "删除地址失败"),
    /** 默认地址设置失败 */
    SET_DEFAULT_ADDRESS_FAILED(20010, "默认地址设置失败"),
    /** 卡密不存在 */
    INVALID_CARD(20011, "卡密不存在"),
    /** 奖品收货地址填写失败 */
    FILL_ADDRESS_FAILED(20012, "奖品收货地址填写失败"),
    /** 游戏奖品信息填写失败 */
    FILL_REWARD_FAILED(20013, "游戏奖品信息填写失败"),
    /** 不存在用户 */
    INVALID_USER(20014, "不存在用户"),
    /** 购买人太多请重试 */
    BUYER_OVERLOAD(20015, "购买人太多请重试"),
    /** 收货地址不存在 */
    INVALID_ADDRESS(20016, "收货地址不存在"),
    /** 支付失败 */
    PAY_FAILED(20017, "支付失败"),
    /** 彩票接口通信失败 */
    RANDOM_NUMBER_FAILED(20018, "彩票接口通信失败"),
    /** 我的地址不存在 */
    ADDRESS_NOT_EXIST(20019, "我的地址不存在"),
    /** 我的地址保存失败 */
    ADDRESS_SAVE_FAILED(20020, "我的地址保存失败"),
    /** 您已提交过晒单 */
    SHOW_OFF_DUPLICATE(20021, "您已提交过晒单"),
    /** 已填收货地址 */
    ADDRESS_ALREADY_CONFIRMED(20022, "收货地址已填写，如需修改请与客服人员联系"),
    /** 中奖信息不存在 */
    WIN_NOT_EXIST(20023, "中奖信息不存在"),
    /** 用户信息不存在 */
    USER_NOT_EXIST(20024, "用户信息不存在"),
    /** 红包信息不存在 */
    RED_PACKET_NOT_EXIST(20025, "红包信息不存在"),
    /** 开奖时间还没有到 */
    NOT_TIME_YET(20030, "开奖时间还没有到"),
    /** 商品期数已经退款 */
    PERIOD_REFUNDED(20031, "商品期数已经退款"),
    /** 商品ID不能为空 */
    INVALID_PRODUCT_ID(20032, "商品ID不能为空"),
    /** 商品不存在 */
    INVALID_PRODUCT(20033, "商品不存在"),
    /** 晒单不存在 */
    INVALID_SHOW_OFF(20034, "晒单不存在"),
    /** 关键字不能为空 */
    EMPTY_KEYWORD(20035, "关键字不能为空"),
    /** 无效快递信息 */
    INVALID_EXPRESS(20036, "无效快递信息"),
    /** 图片流数据保存失败 */
    INVALID_PICTURE(20037, "图片流数据保存失败"),
    /** 访问信息不存在 */
    INVALID_INFO(20038, "访问信息不存在"),
    /** 购物车临时订单不存在 */
    INVALID_CART_ORDER(20039, "购物车临时订单不存在"),
    /** 未选择商品 */
    NO_PRODUCT(20040, "未选择商品"),
    /** 充值金额不能小于最小额度限制 */
    GIVE_ME_MORE_MONEY(20041, "充值金额不能小于最小额度限制"),

    /** 未注册应用，不能使用接口 */
    INVALID_APP(30001, "未注册应用，不能使用接口"),
    /** 无效签名 */
    INVALID_SIGNATURE(30002, "无效签名"),

    /** 获取不到数据，请稍后重试 */
    HTTP_STATUS_ERROR(404, "获取不到数据，请稍后重试"),
    /** 获取不到数据，请稍后重试 */
    NO_DATA(405, "获取不到数据，请稍后重试"),
    /** 服务端数据错误 */
    UNKNOWN_SERVER_ERROR(406, "服务端数据错误"),

    /** JSON数据解析失败 */
    JSON_PARSE_ERROR(500, "JSON数据解析失败"),
    /** 无网络 */
    NETWORK_DISCONNECTED(600, "无网络"),
    /** 网络错误 */
    NETWORK_ERROR(601, "网络错误"),
    /** 未知异常 */
    UNKNOWN(99999, "未知异常");


    /**
     * Every constant has a different code, so a code identifies at most one constant. A new
     * constant must keep this true, or getEnum will never return it.
     */
    public int code;
    /**
     * Messages can repeat: HTTP_STATUS_ERROR and NO_DATA both use the same text, so callers must
     * compare by code, not by message.
     */
    public String errorMsg;

    private ResultCode(int c, String msg) {
        code = c;
        errorMsg = msg;
    }

    /**
     * Scans every constant in declaration order until one has the given code. For example,
     * getEnum(21) returns INVALID_VERIFICATION_CODE. getEnum(11) matches nothing and returns
     * UNKNOWN, which is also what getEnum(99999) returns, so the result alone cannot tell those
     * two inputs apart.
     */
    public static ResultCode getEnum(int c) {
        for (ResultCode e : values()) {
            if (e.code == c)
                return e;
        }
        // Falling back to UNKNOWN means callers always get a non-null constant, even when the code
        // is not declared.
        return UNKNOWN;
    }

}
