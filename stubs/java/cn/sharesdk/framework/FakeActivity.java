// Stand-in for the outside share SDK: only the members the app calls.
package cn.sharesdk.framework;

/**
 * Empty here, unlike the SDK's class, which has lifecycle methods such as onCreate for a subclass
 * to override.
 */
public class FakeActivity {
}
