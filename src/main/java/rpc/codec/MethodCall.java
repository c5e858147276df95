package rpc.codec;

/**
 * A call by method name with its arguments.
 */
public final class MethodCall {

  public final String method;

  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

}
