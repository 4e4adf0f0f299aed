// Stand-in for the LuckPerms plugin: in-memory users behind the real LuckPerms API, answering only
// the members that RankCommand and the stand-in server call.
package net.luckperms.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.InheritanceNode;

public final class StandInLuckPerms {

    private StandInLuckPerms() {
    }

    /**
     * Registers a new, empty stand-in, so that LuckPermsProvider.get() returns it.
     */
    public static void start() {
        Map<UUID, User> users = new HashMap<>();
        UserManager userManager = proxy(UserManager.class, (self, method, args) -> switch (method.getName()) {
            case "loadUser" -> CompletableFuture.completedFuture(users.computeIfAbsent((UUID) args[0], id -> newUser()));
            // Saves nothing; LuckPerms writes the user to its storage, while here users live only
            // in the map of this start call.
            case "saveUser" -> CompletableFuture.completedFuture(null);
            default -> unsupported(method.getName());
        });
        // The group of a node is never read back (User.getPrimaryGroup answers that), so the
        // builder keeps none; nodes are told apart by type (NodeType.INHERITANCE) and identity.
        InheritanceNode.Builder builder = proxy(InheritanceNode.Builder.class, (self, method, args) -> switch (method.getName()) {
            case "group" -> self;
            case "build" -> proxy(InheritanceNode.class, (node, nodeMethod, none) -> unsupported(nodeMethod.getName()));
            default -> unsupported(method.getName());
        });
        NodeBuilderRegistry registry = proxy(NodeBuilderRegistry.class, (self, method, args) -> builder);
        LuckPermsProvider.register(proxy(LuckPerms.class, (self, method, args) -> switch (method.getName()) {
            case "getUserManager" -> userManager;
            case "getNodeBuilderRegistry" -> registry;
            default -> unsupported(method.getName());
        }));
    }

    /**
     * A user not seen before is in the group "default".
     */
    private static User newUser() {
        String[] primaryGroup = {"default"};
        List<Node> nodes = new ArrayList<>(List.of(InheritanceNode.builder("default").build()));
        NodeMap data = proxy(NodeMap.class, (self, method, args) -> switch (method.getName()) {
            case "toCollection" -> List.copyOf(nodes);
            // Always SUCCESS, even for a node already held, where LuckPerms answers
            // FAIL_ALREADY_HAS.
            case "add" -> nodes.add((Node) args[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL;
            // A node not held gives FAIL here; LuckPerms answers FAIL_LACKS.
            case "remove" -> nodes.remove((Node) args[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL;
            default -> unsupported(method.getName());
        });
        return proxy(User.class, (self, method, args) -> switch (method.getName()) {
            case "getPrimaryGroup" -> primaryGroup[0];
            case "setPrimaryGroup" -> {
                primaryGroup[0] = (String) args[0];
                yield DataMutateResult.SUCCESS;
            }
            case "data" -> data;
            default -> unsupported(method.getName());
        });
    }

    private static Object unsupported(String method) {
        throw new UnsupportedOperationException(method + " is not answered by the LuckPerms stand-in");
    }

    private static <T> T proxy(Class<T> type, InvocationHandler answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> method.getName().equals("equals") ? self == args[0] : answer.invoke(self, method, args)));
    }
}
