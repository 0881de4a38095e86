// Stand-in for the UMS pay plugin (not served here): the parameters of a payment.
package umspay;

public class UmsPayParams {

    /** "01" WeChat, "04" Alipay. */
    public String channel;
    public String tn;
}
