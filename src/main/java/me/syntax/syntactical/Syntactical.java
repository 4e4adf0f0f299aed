/*
 * Plugin entry point that wires together config, ranks, vaults, server-icon handling and ban
 * logging. onEnable loads the config and rank order, clamps the vault limits, creates the ban log
 * store and registers this class as a listener. It then registers the Brigadier commands in the
 * COMMANDS lifecycle event, and last creates the vault manager and the other listeners. Command
 * executors delegate to the private handle methods or to RankCommand. The onCommand listener turns
 * /op from op-capable players into a governor promotion and records a pending entry in
 * pendingOverrides, which /override later consumes to give real op through the console. Ban and
 * unban commands, and logins refused as banned, are written through BanLogConfig.
 */
package me.syntax.syntactical;

import com.mojang.brigadier.arguments.StringArgumentType;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Implementing Listener lets registerEvents(this, this) register onCommand and onBan.
 */
public final class Syntactical extends JavaPlugin implements Listener {

	/**
	 * Holds the per-player arms toggle; a missing entry counts as off, so a player's first
	 * /enablearms turns arms on.
	 */
	private final Map<UUID, Boolean> armsEnabled = new HashMap<>();
	private BanLogConfig banLogConfig;

	// Vault system
	private VaultManager vaultManager;
	/**
	 * Both limits are set in onEnable from config and then clamped.
	 */
	private int defaultVaultLimit;
	private int unlimitedVaultLimit;

	// /op safeguard
	private final java.util.Map<java.util.UUID, String> pendingOverrides = new java.util.HashMap<>();

	// Shared vault title prefix (colorized)
	public static final String VAULT_TITLE_PREFIX = org.bukkit.ChatColor.translateAlternateColorCodes('&', "&4Personal Vault #");
	/**
	 * Returns the live map rather than a copy, so changes made by callers change the toggle state.
	 */
	public Map<UUID, Boolean> getArmsEnabled() {
		return armsEnabled;
	}

	/**
	 * Returns the live map, keyed by the player who ran /op, with the name of the target awaiting
	 * /override.
	 */
	public Map<UUID, String> getPendingOverrides() {
		return pendingOverrides;
	}

	@Override
	public void onEnable() {
		getLogger().info("Syntactical Plugin has been enabled!");

		// CONFIG FIRST
		saveDefaultConfig();

		// Load rank order from config
		RankManager.load(getConfig());

		// Load vault limits
		defaultVaultLimit = getConfig().getInt("vaults.default-limit", 5);
		// The defaults of 5 and 99 apply when the config keys are absent.
		unlimitedVaultLimit = getConfig().getInt("vaults.unlimited-limit", 99);

		// Safety check (prevent broken values)
		if (defaultVaultLimit < 1) defaultVaultLimit = 1;
		// Worked clamps: a default of 0 becomes 1; a default of 10 with an unlimited limit of 3
		// raises the unlimited limit to 10; an unlimited limit of 150 drops to 99.
		if (unlimitedVaultLimit < defaultVaultLimit) unlimitedVaultLimit = defaultVaultLimit;
		// The cap of 99 matches the integer(1, 99) bound on the /pv argument.
		if (unlimitedVaultLimit > 99) unlimitedVaultLimit = 99; // hard cap safety

		// The ban log store is created here, ahead of the listener registration just below that
		// lets onCommand and onBan log into it.
		banLogConfig = new BanLogConfig(this);
		getServer().getPluginManager().registerEvents(this, this);

		// Data folder
		File dataFolder = getDataFolder();
		// A failed mkdirs is only logged, and enabling continues.
		if (!dataFolder.exists() && !dataFolder.mkdirs()) {
			getLogger().warning("Failed to create plugin data folder!");
		}

		// Default icon
		File pluginIcon = new File(dataFolder, "server-icon.png");
		// saveResource copies the bundled icon without overwriting, and only when none exists, so
		// an icon already in the data folder is kept.
		if (!pluginIcon.exists()) saveResource("server-icon.png", false);

		// -------------------------
		// COMMAND REGISTRATION HANDLER
		// -------------------------
		LifecycleEventManager<?> lifecycleManager = getLifecycleManager();

		// The command tree is built when the COMMANDS event fires. Its executors read fields such
		// as vaultManager only when run, after onEnable has assigned them.
		lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
			Commands commands = event.registrar();

			// /seticon
			commands.register(
					Commands.literal("seticon")
							.requires(source -> source.getSender().hasPermission("syntactical.seticon"))
							.executes(context -> {
								// Brigadier receives 1 as success whatever the handler did;
								// failures are reported by chat messages only.
								handleSetIcon(context.getSource().getSender());
								return 1;
							})
							.build(),
					"Update the server icon",
					List.of("changeicon")
			);

			// /swaphand
			commands.register(
					Commands.literal("swaphand")
							.requires(source -> source.getSender().hasPermission("syntactical.swaphand"))
							.then(Commands.argument("player", StringArgumentType.word())
									.suggests((context, builder) -> {
										// Every online player's name is offered; the typed prefix
										// is not filtered here.
										for (Player p : Bukkit.getOnlinePlayers()) builder.suggest(p.getName());
										return builder.buildFuture();
									})
									.executes(context -> {
										String targetName = StringArgumentType.getString(context, "player");
										handleSwapHand(context.getSource().getSender(), targetName);
										return 1;
									}))
							.build(),
					"Swap items in hand with another player",
					List.of("swap")
			);

			// /enablearms
			commands.register(
					Commands.literal("enablearms")
							.requires(source -> source.getSender().hasPermission("syntactical.arms.toggle"))
							.executes(context -> {
								handleEnableArms(context.getSource().getSender());
								return 1;
							})
							.build(),
					"Toggle armor stand arms when placing",
					List.of("arms", "togglearms")
			);

			// /promote
			commands.register(
					Commands.literal("promote")
							.requires(source -> source.getSender().hasPermission("syntactical.promote"))
							// Only player
							.then(Commands.argument("player", StringArgumentType.word())
									.suggests((context, builder) -> {
										for (Player p : Bukkit.getOnlinePlayers()) builder.suggest(p.getName());
										return builder.buildFuture();
									})
									.executes(context -> {
										String target = StringArgumentType.getString(context, "player");
										// A null rank makes RankCommand step one rank up.
										RankCommand.promote(context.getSource().getSender(), target, null);
										return 1;
									})
									// Player + rank
									.then(Commands.argument("rank", StringArgumentType.word())
											.suggests((context, builder) -> {
												// Suggestions follow the configured rank order,
												// lowest first.
												for (String rank : RankManager.getRankOrder()) builder.suggest(rank);
												return builder.buildFuture();
											})
											.executes(context -> {
												String target = StringArgumentType.getString(context, "player");
												// The rank is lowercased here and again inside
												// RankCommand, so mixed-case input matches.
												String rank   = StringArgumentType.getString(context, "rank").toLowerCase();
												RankCommand.promote(context.getSource().getSender(), target, rank);
												return 1;
											})))
							.build(),
					"Promote a player up one rank or to a specified rank",
					List.of("prom")
			);

			// /demote
			commands.register(
					Commands.literal("demote")
							.requires(source -> source.getSender().hasPermission("syntactical.demote"))
							// Only player
							.then(Commands.argument("player", StringArgumentType.word())
									.suggests((context, builder) -> {
										for (Player p : Bukkit.getOnlinePlayers()) builder.suggest(p.getName());
										return builder.buildFuture();
									})
									.executes(context -> {
										String target = StringArgumentType.getString(context, "player");
										RankCommand.demote(context.getSource().getSender(), target, null);
										return 1;
									})
									// Player + rank
									.then(Commands.argument("rank", StringArgumentType.word())
											.suggests((context, builder) -> {
												for (String rank : RankManager.getRankOrder()) builder.suggest(rank);
												return builder.buildFuture();
											})
											.executes(context -> {
												String target = StringArgumentType.getString(context, "player");
												String rank   = StringArgumentType.getString(context, "rank").toLowerCase();
												RankCommand.demote(context.getSource().getSender(), target, rank);
												return 1;
											})))
							.build(),
					"Demote a player down one rank or to a specified rank",
					List.of("dem")
			);
			// /override <player> — confirms an op safeguard
			commands.register(
					Commands.literal("override")
							.requires(source -> source.getSender().hasPermission("syntactical.override"))
							.then(Commands.argument("player", StringArgumentType.word())
									.suggests((context, builder) -> {
										// Only a player sender with a pending entry gets a
										// suggestion, namely the exact target name recorded for
										// them.
										var sender = context.getSource().getSender();
										if (sender instanceof org.bukkit.entity.Player p) {
											String pending = pendingOverrides.get(p.getUniqueId());
											if (pending != null) builder.suggest(pending);
										}
										return builder.buildFuture();
									})
									.executes(context -> {
										var sender = context.getSource().getSender();
										if (!(sender instanceof org.bukkit.entity.Player p)) {
											// This msg takes a full config path, unlike
											// RankCommand's msg, which adds the "messages." prefix
											// itself.
											sender.sendMessage(msg("messages.no-permission-console"));
											return 1;
										}
										String targetName = StringArgumentType.getString(context, "player");
										// The entry is removed before the names are compared, so
										// it is used at most once; a mismatched name also clears
										// it, and /op must then be run again.
										String pending = pendingOverrides.remove(p.getUniqueId());
										// The name comparison ignores case, so "/override steve"
										// confirms a pending "Steve".
										if (pending == null || !pending.equalsIgnoreCase(targetName)) {
											p.sendMessage(msg("messages.op-safeguard.no-override"));
											return 1;
										}
										// Actually perform op via console (bypasses safeguard)
										Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "op " + targetName);
										// The op above was dispatched by the console, which does
										// not raise a PlayerCommandPreprocessEvent, so onCommand
										// does not intercept it.
										p.sendMessage(msg("messages.op-safeguard.override-success").replace("%target%", targetName));
										return 1;
									})
							)
							.executes(context -> {
								// A bare /override only reminds a player of the pending name;
								// console senders get no reply.
								var sender = context.getSource().getSender();
								if (sender instanceof org.bukkit.entity.Player p) {
									String pending = pendingOverrides.get(p.getUniqueId());
									if (pending == null) {
										p.sendMessage(msg("messages.op-safeguard.no-override"));
									} else {
										p.sendMessage("§eTry: /override " + pending);
									}
								}
								return 1;
							})
							.build(),
					"Override the Syntactical safeguard and allow /op"
			);

			// Brigadier rejects numbers outside 1 to 99 before the handler runs; the handler then
			// applies the player's own limit.
			commands.register(
					Commands.literal("pv")
							.requires(source -> source.getSender().hasPermission("syntactical.vault"))
							.then(Commands.argument("number", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 99))
									.executes(context -> {
										int vaultNumber = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "number");
										handlePersonalVault(context.getSource().getSender(), vaultNumber);
										return 1;
									}))
							.build(),
					"Access your personal vault",
					java.util.List.of("vault", "personalvault")
			);

		});

		// Init vaults + listeners
		vaultManager = new VaultManager(this);
		getServer().getPluginManager().registerEvents(new VaultListener(), this);
		getServer().getPluginManager().registerEvents(new ArmorStandListener(this), this);
	}

	// ---------- LOGIC ----------
	private void handleEnableArms(CommandSender sender) {
		if (sender instanceof Player player) {
			if (!sender.hasPermission("syntactical.arms.toggle")) {
				sender.sendMessage(colorize(getConfig().getString("messages.no-permission")));
				return;
			}

			UUID playerId = player.getUniqueId();
			// Reading with a default of false and storing the inverse flips the state on each
			// call.
			boolean currentState = armsEnabled.getOrDefault(playerId, false);
			boolean newState = !currentState;

			armsEnabled.put(playerId, newState);

			if (newState) {
				player.sendMessage("§aArmor stand arms enabled! Armor stands you place will now have arms.");
			} else {
				player.sendMessage("§cArmor stand arms disabled! Armor stands you place will no longer have arms.");
			}
		} else {
			sender.sendMessage("§cOnly players can use this!");
		}
	}

	private void handlePersonalVault(CommandSender sender, int vaultNumber) {
		if (sender instanceof Player player) {
			// If user has unlimited perm, allow higher vault numbers up to config max (default 99)
			int vaultLimit = player.hasPermission("syntactical.vault.unlimited")
					? unlimitedVaultLimit
					: defaultVaultLimit;

			// Example: with a default limit of 5 and no unlimited permission, /pv 7 is refused
			// while /pv 3 opens.
			if (vaultNumber >= 1 && vaultNumber <= vaultLimit) {
				Inventory vault = vaultManager.getVault(player, vaultNumber);
				player.openInventory(vault);
				player.sendMessage("§aOpening personal vault #" + vaultNumber);
			} else {
				String msg = getConfig().getString("messages.vault-number-invalid",
						"&cVault number must be between 1 and 99!");
				// Every "99" in the message text is replaced with the player's limit, so the
				// default text reads "between 1 and 5" for a limit of 5.
				player.sendMessage(colorize(msg.replace("99", String.valueOf(vaultLimit))));
			}
		} else {
			sender.sendMessage("§cOnly players can use this!");
		}
	}

	public int getDefaultVaultLimit() {
		return defaultVaultLimit;
	}

	public int getUnlimitedVaultLimit() {
		return unlimitedVaultLimit;
	}


	public VaultManager getVaultManager() {
		return vaultManager;
	}

	@Override
	public void onDisable() {
		// Save all vaults on all online players
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Vaults are saved for each online player at shutdown.
			vaultManager.saveAllVaults(player);
		}
		getLogger().info("Syntactical Plugin has been disabled!");
	}

	private void handleSetIcon(CommandSender sender) {
		if (!sender.hasPermission("syntactical.seticon")) {
			sender.sendMessage(colorize(getConfig().getString("messages.no-permission")));
			return;
		}
		File pluginIcon = new File(getDataFolder(), "server-icon.png");
		File serverIcon = new File(Bukkit.getWorldContainer(), "server-icon.png");
		try {
			// REPLACE_EXISTING overwrites the icon in the world container with the copy kept in
			// the data folder.
			Files.copy(pluginIcon.toPath(), serverIcon.toPath(), StandardCopyOption.REPLACE_EXISTING);
			sender.sendMessage("§aServer icon updated! Restart or reload to apply.");
		} catch (IOException e) {
			sender.sendMessage("§cFailed to copy server icon. Check console.");
			getLogger().severe("Error copying icon: " + e.getMessage());
		}
	}

	private void handleSwapHand(CommandSender sender, String targetName) {
		if (sender instanceof Player player) {
			if (!sender.hasPermission("syntactical.swaphand")) {
				sender.sendMessage(colorize(getConfig().getString("messages.no-permission")));
				return;
			}
			Player target = Bukkit.getPlayerExact(targetName);
			if (target == null) {
				player.sendMessage(colorize(getConfig().getString("messages.player-not-found")));
				return;
			}
			// Both items are read before either hand is set, so neither item is lost in the swap.
			ItemStack pItem = player.getInventory().getItemInMainHand();
			ItemStack tItem = target.getInventory().getItemInMainHand();
			player.getInventory().setItemInMainHand(tItem);
			target.getInventory().setItemInMainHand(pItem);
			player.sendMessage(colorize(getConfig().getString("messages.swapped").replace("%target%", target.getName())));
			target.sendMessage(colorize(getConfig().getString("messages.got-swapped").replace("%player%", player.getName())));
		} else {
			sender.sendMessage("§cOnly players can use this!");
		}
	}

	// -------------------- LISTENERS --------------------
	@org.bukkit.event.EventHandler
	public void onCommand(org.bukkit.event.player.PlayerCommandPreprocessEvent e) {
		String raw = e.getMessage();
		// Locale.ROOT keeps prefix matching independent of the server locale. The "/op " check
		// needs the trailing space, so a bare "/op" is not intercepted; "/minecraft:op " is its
		// namespaced form.
		String lower = raw.toLowerCase(java.util.Locale.ROOT);

		// ---- /op <player> safeguard ----
		if (lower.startsWith("/op ") || lower.startsWith("/minecraft:op ")) {
			var executor = e.getPlayer();
			boolean canUseOp = executor.isOp()
					|| executor.hasPermission("minecraft.command.op")
					|| executor.hasPermission("bukkit.command.op.give");
			// Players without op rights return without cancelling, so their command goes on to
			// normal handling.
			if (!canUseOp) return;

			// Cancelling stops the vanilla /op from running for op-capable players.
			e.setCancelled(true);

			String[] parts = raw.split(" ", 3);
			if (parts.length < 2) {
				executor.sendMessage(msg("messages.op-safeguard.usage"));
				return;
			}

			// Example: "/op Steve extra" splits into "/op", "Steve" and "extra" with the limit of
			// 3, and only "Steve" is used.
			String targetName = parts[1];
			org.bukkit.entity.Player target = org.bukkit.Bukkit.getPlayerExact(targetName);
			if (target == null) {
				executor.sendMessage(msg("messages.op-safeguard.not-online"));
				return;
			}

			// The target gets governor instead of op, under the executor's own rank rules, so
			// given is false if the executor lacks syntactical.promote or does not outrank both
			// ranks.
			boolean given = me.syntax.syntactical.RankCommand.promote(executor, target.getName(), "governor");
			// Op is removed even if the target already had it.
			target.setOp(false);

			// A new /op replaces any earlier pending target for the same executor.
			pendingOverrides.put(executor.getUniqueId(), target.getName());
			if (given) executor.sendMessage(msg("messages.op-safeguard.given-governor"));
			executor.sendMessage(msg("messages.op-safeguard.warn"));
			executor.sendMessage(msg("messages.op-safeguard.override-tip"));
			return;
		}

		// --- Ban logging ---
		// "/banlist" only shows the list, so it is not logged.
		if ((lower.startsWith("/ban") && !lower.startsWith("/banlist")) || lower.startsWith("/tempban")) {
			// The prefix "/ban" also matches other commands that start with those letters, such as
			// /ban-ip, and those are logged the same way; arguments are split from the original
			// text so their case is kept.
			String[] args = raw.split(" ");
			if (args.length >= 2) {
				String target = args[1];
				// The reason is the text after the target name, looked for after the command word. For
				// example, "/ban Steve griefing spawn" gives target "Steve" and reason "griefing
				// spawn". The event is not cancelled, so the command still runs; the log records
				// what was typed.
				String reason = args.length >= 3 ? raw.substring(raw.indexOf(target, args[0].length()) + target.length()).trim() : "No reason specified";
				String sender = e.getPlayer().getName();
				logBan(sender, target, reason);
			}
		}

		// --- Unban logging ---
		if (lower.startsWith("/unban") || lower.startsWith("/pardon")) {
			String[] args = raw.split(" ");
			if (args.length >= 2) {
				String target = args[1];
				// The reason is taken from the text after the target, the same way as for bans.
				String reason = args.length >= 3 ? raw.substring(raw.indexOf(target, args[0].length()) + target.length()).trim() : "No reason specified";
				String sender = e.getPlayer().getName();
				logUnBan(sender, target, reason);
			}
		}
	}





	@org.bukkit.event.EventHandler
	public void onBan(org.bukkit.event.player.AsyncPlayerPreLoginEvent e) {
		// Only logins refused because of a ban are logged.
		if (e.getLoginResult() == org.bukkit.event.player.AsyncPlayerPreLoginEvent.Result.KICK_BANNED) {
			// Only the name ban list is searched by the joining name; if no entry is found,
			// nothing is logged.
			org.bukkit.BanEntry entry = org.bukkit.Bukkit.getBanList(org.bukkit.BanList.Type.NAME).getBanEntry(e.getName());
			if (entry != null) {
				String reason = entry.getReason() != null ? entry.getReason() : "No reason specified";
				String source = entry.getSource() != null ? entry.getSource() : "Unknown";
				logBan(source, e.getName(), reason);
			}
		}
	}

	private void logBan(String banner, String target, String reason) {
		// The timestamp uses the server's default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The entry has the form "Steve banned Alex for griefing at " followed by the timestamp.
		String entry = banner + " banned " + target + " for " + reason + " at " + time;
		banLogConfig.addLog(entry);
		getLogger().info("[BanLog] " + entry);
	}

	private void logUnBan(String banner, String target, String reason) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String entry = banner + " unbanned " + target + " for " + reason + " at " + time;
		banLogConfig.addLog(entry);
		getLogger().info("[BanLog] " + entry);
	}
	/**
	 * The path must be complete, including any "messages." prefix.
	 */
	private String msg(String path) {
		return colorize(getConfig().getString(path, "&cMissing message: " + path));
	}

	public String colorize(String message) {
		// Every "&" is replaced with the section sign, whereas RankCommand uses
		// translateAlternateColorCodes, which converts only "&" followed by a valid code
		// character.
		return message == null ? "" : message.replace("&", "§");
	}
}
