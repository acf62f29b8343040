// Stand-in for the crash SDK's extra crash info a handler may add (shrunk package "m9").
package m9

class CrashInfo(val extras: Map<String, String> = emptyMap())
