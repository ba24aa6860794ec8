/*
 * Turns integer status codes into Chinese messages meant for display, using three separate lookup
 * methods. One covers SMS and verification-code responses, one covers push-service error codes,
 * and one covers standard HTTP status codes. Each method is static and keeps no state, so the
 * methods can be called in any order from any thread. A code with no matching case yields an empty
 * string, so callers must check for that before showing the text.
 */
package com.dravizo.shouniuelectrombile.util;

/**
 * Holds only static lookup methods and no fields. Because the same number can mean different
 * things in each table, callers must pick the method that matches the source of the code.
 */
public class ParseCode {

    /**
     * Looks up SMS and verification-code status values by plain switch. For example, 462 returns
     * the per-minute sending limit message, while 469 matches no case and returns the empty
     * initial value.
     */
    public static String parseMobCode(int status) {
        // Stays empty when no case matches, which is how an unknown status is reported to the
        // caller.
        String meg = "";
        switch (status) {
            // 400 also appears in parseHttpCode with different wording, so the method chosen
            // decides which message a 400 gets.
            case 400:
                // The embedded newline splits the message into two display lines; several other
                // messages in this method break the same way.
                meg = "无效请求，客户端\n请求不能被识别！";
                break;
            case 460:
                meg = "无权限发送短信，请打开\n客户端发送短信的开关！";
                break;
            case 461:
                meg = "不支持该地区发送短信！";
                break;
            case 462:
                meg = "每分钟发送短信的数量超过限制！";
                break;
            case 463:
                meg = "手机号码在当前APP发送\n短信的次数超过当日限额！";
                break;
            case 464:
                meg = "当前手机发送短信的\n次数超过当日限额！";
                break;
            case 465:
                meg = "当前号码发送短信的\n次数超过当日限额！";
                break;
            case 466:
                meg = "您提交的校验验证码为\n空，请输入验证码！";
                break;
            case 467:
                // The five-minute and three-attempt figures are fixed in the text; this method
                // does not enforce them.
                meg = "校验验证码请求频繁，5分钟内\n校验错误超过3次，验证码失效！";
                break;
            case 468:
                meg = "验证码错误，请稍后重试！";
                break;
            case 476:
                meg = "APP发送短信的数量超过当日限额！";
                break;
            case 477:
                meg = "当前手机号发送短信\n的数量已超过限额！";
                break;
            case 478:
                meg = "当前手机号发送文本验\n证码当日超过5条限额！";
                break;
        }
        // Every case breaks before reaching this point, so exactly one message, or none, is
        // returned.
        return meg;
    }

    /**
     * Maps push-service error numbers to messages. The 10xxx values describe network and
     * integration problems, and the 306xx values describe server-side request failures; for
     * example, 30606 returns the request timeout message.
     */
    public static String parseBaiDuCode(int errorcode) {
        // Remains empty for unlisted codes such as 30610 or 30611, which fall between listed cases
        // and have no entry.
        String msg = "";
        switch (errorcode) {
            case 10001:
                msg = "当前网络不可用，请检查网络";
                break;
            case 10002:
                msg = "推送服务不可用，连接server失败";
                break;
            case 10003:
                msg = "推送服务不可用，503错误";
                break;
            case 10101:
                msg = "应用集成方式错误，请\n检查各项声明和权限";
                break;
            case 20001:
                msg = "未知错误";
                break;
            case 30600:
                msg = "推送服务内部错误";
                break;
            case 30601:
                msg = "非法函数请求，请检查您的请求内容";
                break;
            case 30602:
                msg = "请求参数错误，请检查您的参数";
                break;
            case 30603:
                msg = "非法构造请求，服务端验证失败";
                break;
            case 30604:
                msg = "配额用完需要支付";
                break;
            case 30605:
                msg = "请求的数据在服务端不存在";
                break;
            case 30606:
                msg = "请求超时";
                break;
            case 30607:
                msg = "通道令牌超时";
                break;
            case 30608:
                msg = "绑定关系不存在或未找到";
                break;
            case 30609:
                msg = "一个百度账户绑定设备超出个数限制";
                break;
            case 30612:
                msg = "百度账户绑定应用时\n被禁止，需要白名单授权";
                break;
        }
        // Returns the empty string for any code not listed above, including negative values and
        // zero.
        return msg;
    }

    /**
     * Describes standard HTTP status codes, each message starting with a bracketed short name
     * followed by an explanation. For example, 404 returns the not-found text, and 306 has no case
     * and returns empty.
     */
    public static String parseHttpCode(int errorcode) {
        // An unmatched code, such as 418 or 599, leaves this empty, so callers cannot tell an
        // unknown code from a missing message.
        String des = "";
        switch (errorcode) {
            case 100:
                des = "（继续） 服务器已收到请求的第一部分，正在等待其余部分，请求者应当继续提出请求";
                break;
            case 101:
                des = "（切换协议） 请求者已要求服务器切换协议，服务器已确认并准备切换";
                break;
            case 200:
                des = "（成功）  服务器已成功处理了请求。 通常，这表示服务器提供了请求的网页";
                break;
            case 201:
                des = "（已创建）  请求成功并且服务器创建了新的资源";
                break;
            case 202:
                des = "（已接受）  服务器已接受请求，但尚未处理";
                break;
            case 203:
                des = "（非授权信息）  服务器已成功处理了请求，但返回的信息可能来自另一来源";
                break;
            case 204:
                des = "（无内容）  服务器成功处理了请求，但没有返回任何内容";
                break;
            case 205:
                des = "（重置内容） 服务器成功处理了请求，但没有返回任何内容";
                break;
            case 206:
                des = "（部分内容）  服务器成功处理了部分 GET 请求";
                break;
            case 300:
                des = "（多种选择）  针对请求，服务器可执行多种操作。 服务器可根据请求者 (user agent) 选择一项操作，或提供操作列表供请求者选择";
                break;
            case 301:
                des = "（永久移动）  请求的网页已永久移动到新位置。 服务器返回此响应（对 GET 或 HEAD 请求的响应）时，会自动将请求者转到新位置";
                break;
            case 302:
                des = "（临时移动）  服务器目前从不同位置的网页响应请求，但请求者应继续使用原有位置来进行以后的请求";
                break;
            case 303:
                des = "（查看其他位置） 请求者应当对不同的位置使用单独的 GET 请求来检索响应时，服务器返回此代码";
                break;
            case 304:
                des = "（未修改） 自从上次请求后，请求的网页未修改过。 服务器返回此响应时，不会返回网页内容";
                break;
            case 305:
                des = "（使用代理） 请求者只能使用代理访问请求的网页。 如果服务器返回此响应，还表示请求者应使用代理";
                break;
            case 307:
                des = "（临时重定向）  服务器目前从不同位置的网页响应请求，但请求者应继续使用原有位置来进行以后的请求";
                break;
            // Falls in the 4xx client-error range, which runs through 417 here; codes above 417
            // are not covered.
            case 400:
                des = "（错误请求） 服务器不理解请求的语法";
                break;
            case 401:
                des = "（未授权） 请求要求身份验证。 对于需要登录的网页，服务器可能返回此响应";
                break;
            case 403:
                des = "（禁止） 服务器拒绝请求";
                break;
            case 404:
                des = "（未找到） 服务器找不到请求的网页";
                break;
            case 405:
                des = "（方法禁用） 禁用请求中指定的方法";
                break;
            case 406:
                des = "（不接受） 无法使用请求的内容特性响应请求的网页";
                break;
            case 407:
                des = "（需要代理授权） 此状态代码与 401（未授权）类似，但指定请求者应当授权使用代理";
                break;
            case 408:
                des = "（请求超时）  服务器等候请求时发生超时";
                break;
            case 409:
                des = "（冲突）  服务器在完成请求时发生冲突。 服务器必须在响应中包含有关冲突的信息";
                break;
            case 410:
                des = "（已删除）  如果请求的资源已永久删除，服务器就会返回此响应";
                break;
            case 411:
                des = "（需要有效长度） 服务器不接受不含有效内容长度标头字段的请求";
                break;
            case 412:
                des = "（未满足前提条件） 服务器未满足请求者在请求中设置的其中一个前提条件";
                break;
            case 413:
                des = "（请求实体过大） 服务器无法处理请求，因为请求实体过大，超出服务器的处理能力";
                break;
            case 414:
                des = "（请求的 URI 过长） 请求的 URI（通常为网址）过长，服务器无法处理";
                break;
            case 415:
                des = "（不支持的媒体类型） 请求的格式不受请求页面的支持";
                break;
            case 416:
                des = "（请求范围不符合要求） 如果页面无法提供请求的范围，则服务器会返回此状态代码";
                break;
            case 417:
                des = "（未满足期望值） 服务器未满足”期望”请求标头字段的要求";
                break;
            // Begins the 5xx server-error range, covered from 500 through 505.
            case 500:
                des = "（服务器内部错误）  服务器遇到错误，无法完成请求";
                break;
            case 501:
                des = "（尚未实施） 服务器可能无法识别请求方法，不具备完成请求的功能";
                break;
            case 502:
                des = "（错误网关） 服务器作为网关或代理，从上游服务器收到无效响应";
                break;
            case 503:
                des = "（服务暂时不可用） 服务器目前无法使用（由于超载或停机维护）";
                break;
            case 504:
                des = "（网关超时）服务器作为网关或代理，但是没有及时从上游服务器收到请求";
                break;
            case 505:
                des = "（HTTP 版本不受支持）服务器不支持请求中所用的HTTP协议版本";
                break;
        }
        // Returns a text description only; the method never decides whether the status counts as
        // success or failure.
        return des;
    }
}
