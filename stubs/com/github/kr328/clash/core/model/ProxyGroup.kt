/* Stand-in for the proxy engine's models: a proxy group with its nodes and selected node, and the tunnel modes. */
package com.github.kr328.clash.core.model

/**
 * Nodes are plain strings in this stub, unlike the engine's ProxyGroup, which holds Proxy objects
 * and a group type.
 */
class ProxyGroup(val name: String, val proxies: List<String>, val now: String)

class TunnelState {
    enum class Mode { Direct, Global, Rule, Script }
}
