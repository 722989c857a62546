/* Stand-in for the Flutter engine's MethodCall: the name of the method called. */
package io.flutter.plugin.common

class MethodCall(val method: String)
