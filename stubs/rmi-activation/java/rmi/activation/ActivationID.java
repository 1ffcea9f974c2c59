/*
 * Stand-in for java.rmi.activation.ActivationID, which JDK 17 removed (JEP 407). River 2.2.3's
 * exporter code still names this class; nothing here activates anything. It is compiled into
 * target/rmi-activation and patched into java.rmi on every JVM that runs River code:
 * --patch-module java.rmi=target/rmi-activation --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED
 */
package java.rmi.activation;

/**
 * The identifier of an activatable object; only named, never used, by the River classes here.
 */
public class ActivationID implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
