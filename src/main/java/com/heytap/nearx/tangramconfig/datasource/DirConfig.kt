/*
 * Derives per-product, per-process and per-device names for a config cache (a directory under a
 * custom root or the app's private storage, a database-name prefix and a SharedPreferences file)
 * and uses them to find, version, de-duplicate and delete locally cached configs. needCompatibles
 * must run first, because it sets conditionDires, which fileConfigDir and getTempDir read. That
 * call can also switch every derived name from the device key to the extra device's key. Cached
 * configs come in three kinds: 1 for a database, 2 for a plain file and 3 for a directory, each
 * named "<id>@<version>" after a prefix.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.device.DeviceParams
import com.heytap.nearx.tangramconfig.util.CloudLog
import com.heytap.nearx.tangramconfig.util.ChannelUtils
import com.heytap.nearx.tangramconfig.util.toKeyString
import logging.Logger
import java.io.File
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import config.ConfigPathHelper

class DirConfig(
	context: Context,
	env: Env,
	productId: String,
	configRootDir: String,
	device: DeviceParams?,
	logger: Logger?,
	enabled: Boolean,
	processName: String,
	extraDevice: DeviceParams?
) : ConfigPathHelper {
	private val appContext = context
	val device = device
	private val logger = logger
	val enabled = enabled
	private val extraDevice = extraDevice
	val productId = productId

	/**
	 * Set by needCompatibles to either conditionDir or conditionDirs; reading it before that call
	 * throws, so fileConfigDir and getTempDir depend on it.
	 */
	lateinit var conditionDires: File
	/**
	 * Replaced by extraKey when needCompatibles switches devices; it names the condition
	 * subdirectory and is part of dbPre and sharePreferenceKey.
	 */
	private var deviceKey = "TCG_Nearx" + device?.toString()?.toKeyString()
	private val extraKey = "TCG_Nearx" + extraDevice?.toString()?.toKeyString()
	private var conditionDirName: String

	private var dbPre: String
	var sharePreferenceKey: String
		private set
	private var sp: DirConfigSp

	var version = -1

	init {
		// An empty processName falls back to the running process's name, so each process gets its
		// own directory name; productId "p1", process "main" and a debug env give
		// "TCG_p1_main_test".
		val pid = processName.takeIf {
			it.isNotEmpty()
		} ?: ChannelUtils.getProcessName(context)
		conditionDirName = "TCG_$productId" +
				"_$pid" + if (env.isDebug) "_test" else ""

		// dbPre, sharePreferenceKey and sp are rebuilt together whenever deviceKey changes, as
		// needCompatibles does, so databases and stored versions stay under one key.
		dbPre = "TCG_Nearx_" + "${conditionDirName}_$deviceKey" + "_"
		sharePreferenceKey = "TCG@Nearx_${conditionDirName.toKeyString()}_$deviceKey"
		log("create configDirName : $conditionDirName")
		log("create databasePrefix : $dbPre")
		log("create sharePreferenceKey : $sharePreferenceKey")

		sp = DirConfigSp(context, sharePreferenceKey)
	}

	/**
	 * Uses "<configRootDir>/<conditionDirName>", creating it if missing; when configRootDir is
	 * empty or creation fails it falls back to the app's private directory of the same name from
	 * Context.getDir. Computed once, on first access.
	 */
	val configDir: File by lazy {
		val result: File
		if (configRootDir.isNotEmpty()) {
			val customConfigDir =
				File("$configRootDir${File.separator}$conditionDirName")
			if (customConfigDir.exists() || customConfigDir.mkdirs()) {
				result = customConfigDir
			} else {
				log("create Dir[$customConfigDir] failed.., use Default Dir")

				log(
					"create 000 configDirName : $conditionDirName"
				)
				result = appContext.getDir(conditionDirName, Context.MODE_PRIVATE)
			}
		} else {
			result = appContext.getDir(conditionDirName, Context.MODE_PRIVATE)
		}
		result
	}

	/**
	 * Holds kind 2 and 3 configs; being cached on first access, it keeps whatever conditionDires
	 * was then, so needCompatibles must have finished before.
	 */
	val fileConfigDir: File by lazy {

		log("create fileConfigDir : ${conditionDires}${File.separator}files")
		val newPath = "${conditionDires}${File.separator}files"
		File(newPath).apply {
			if (!exists()) {
				mkdir()
			}
		}
	}

	private var compatChecked = false

	/**
	 * Checks only once per instance. First call: if the current key's "files" directory exists it
	 * keeps the current key and returns false; otherwise, if the extra key's "files" directory
	 * exists, it switches deviceKey, conditionDires, dbPre, sharePreferenceKey and sp to the extra
	 * key and returns true; with neither it returns false. Later calls only log and return true.
	 * Scanning goes through addDataSource, so older duplicate versions found here are deleted.
	 */
	fun needCompatibles(): Boolean {
		if (!compatChecked) {
			compatChecked = true


			// Reading conditionDir and conditionDirs creates both directories, even though only
			// one is used afterwards.
			val conditionFileDir = File(conditionDir.toString() + File.separator + "files")
			conditionDires = conditionDir
			val extraDir = File(conditionDirs.toString() + File.separator + "files")
			/**
			 * 先判断当前的deviceKey 下的路径是否有对应配置
			 */
			if (conditionFileDir.exists()) {

				val results = scanConfigs(conditionFileDir)
				if (results != null) {

					conditionDires = conditionDir
					return false
				}
			}
			/**
			 * 再判断Extra key下是否有配置
			 * 如果有，那么直接使用这个，并且修改当前的deviceKey
			 */
			if (extraDir.exists()) {
				val results = scanConfigs(extraDir)
				if (results != null) {
					CloudLog.print("DirConfig", "ready to use compatible config and direction !")

					// 切换
					deviceKey = extraKey

					conditionDires = conditionDirs

					// conditionDir keeps the old key, since it was already computed above.
					dbPre = "TCG_Nearx_" + "${conditionDirName}_$deviceKey" + "_"
					sharePreferenceKey = "TCG@Nearx_${conditionDirName.toKeyString()}_$deviceKey"
					sp = DirConfigSp(appContext, sharePreferenceKey)

					return true
				}
			}

			conditionDires = conditionDir
			return false
		} else {
			log("needCompatibles needn't do it again !")
			return true
		}
	}

	/**
	 * Forwards to the optional logger; nothing is logged when it is null.
	 */
	fun log(msg: String, tag: String = "DirData") {
		logger?.log(tag, msg)
	}

	/**
	 * Keys in sp: "max_<id>" holds the max version, the bare id the current version, "<id>_<max>"
	 * a boolean flag per id and version, and "code_<code>" a recorded config code.
	 */
	fun setMaxVersionFlag(configId: String, max: Int) {
		sp.putInt("max_$configId", max)
	}

	fun setConfigVersion(configId: String, max: Int) {
		sp.putInt(configId, max)
	}

	/**
	 * Both getters default to Int.MIN_VALUE, so an id never stored reads lower than any real
	 * version.
	 */
	fun getMaxVersion(configId: String, default: Int = Int.MIN_VALUE) =
		sp.getInt("max_$configId", default)

	fun getConfigVersion(configId: String, default: Int = Int.MIN_VALUE) =
		sp.getInt(configId, default)

	fun setConfigFlag(configId: String, max: Int) {
		sp.putBoolean("${configId}_$max", true)
	}

	/**
	 * Marks a config code as known from the config kit.
	 */
	fun recordConfigCode(configCode: String) {
		sp.putBoolean("code_$configCode", true)
	}

	fun hasConfigFlag(configId: String, max: Int): Boolean {
		return sp.getBoolean("${configId}_$max", false)
	}

	fun updateProductVersion(version: Int) {
		sp.putInt("ProductVersion", version)
		log("update product version. {ProductVersion -> $version}", "DataSource")
	}

	val productVersion: Int
		get() = sp.getInt("ProductVersion", 0)

	/**
	 * Only read in this class and defaults to 0.
	 */
	val conditionsDimen: Int
		get() = sp.getInt("ConditionsDimen", 0)

	/**
	 * Merges one cached config into configDataList, keeping the newest version per id and deleting
	 * the losing copy from storage. Example: the list holds a@3 and a@5 is scanned, so a@3 is
	 * deleted and a@5 inserted at index 0; if a@2 is scanned next, the first match is a@5 and a@2
	 * is deleted. The superseded entry stays in the list, so callers keep only the first entry per
	 * id.
	 */
	fun addDataSource(
		kind: Int,
		configDataList: MutableList<ConfigData>,
		configFile: File
	) {
		val (configId, configVersion) = parseConfigName(kind, configFile)
		val firstData = configDataList.firstOrNull { it.configId == configId }
		if (firstData == null) {
			configDataList.add(ConfigData(configId, kind, configVersion, 0, null))
		} else if (firstData.configVersion < configVersion) {
			// delete old data source
			val oldConfigFile =
				if (kind == 1) File(getConfigFilePath(configId, firstData.configVersion, kind))
				else File(configFile.parentFile, "TCG_Nearx_$configId@${firstData.configVersion}")
			// Kind 1 rebuilds the database path from dbPre; the file kinds look for the old name
			// beside the new file.
			deleteConfigFile(kind, oldConfigFile)

			log("delete old data source(${kind}): $oldConfigFile")

			configDataList.add(0, ConfigData(configId, kind, configVersion, 0, null))
		} else {
			// Equal versions also land here, so the copy scanned later is deleted; files are
			// scanned before databases, so a database tying with a file is the one removed.
			log("delete old data source(${kind}): $firstData")
			deleteConfigFile(kind, configFile)
		}

	}

	/**
	 * 从本地获取已经保存的配置信息，如果已经存在配置了，则返回，如果没有则返回空数据列表
	 */
	fun listLocalConfigs(): List<ConfigData> {
		// Same scan as scanConfigs, but over fileConfigDir.
		val configDataList = CopyOnWriteArrayList<ConfigData>()

		// Names containing "TCG_Nearx" count: plain files as kind 2, directories as kind 3.
		fileConfigDir.listFiles { f ->
			f.name.contains("TCG_Nearx")
		}?.forEach { configFile ->
			log(">> local cached fileConfig is $configFile")
			if (configFile.isFile) {
				addDataSource(2, configDataList, configFile)
			} else {
				addDataSource(3, configDataList, configFile)
			}
		}

		// Databases are matched against the current dbPre only, so those of other device keys are
		// ignored.
		val dbNames = appContext.databaseList()
		val localSqlDbPairs = mutableListOf<String>()
		dbNames.forEach { fileDir ->
			if (fileDir.matches("^$dbPre\\S+@\\d+$".toRegex())) {
				localSqlDbPairs.add(fileDir)
			}
		}
		localSqlDbPairs.forEach { fileDir ->
			addDataSource(
				1,
				configDataList,
				File(fileDir)
			)
		}
		// Keeps the first entry per configId; addDataSource puts a newer version at index 0, so
		// the newest survives.
		val hashSet = HashSet<String>()
		val localSavedPairs = arrayListOf<ConfigData>()
		//NOTE add to hashset will not add any duplicate element
		for (item in configDataList) {
			if (hashSet.add(item.configId)) {
				localSavedPairs.add(item)
			}
		}
		return localSavedPairs
	}


	/**
	 * Walks the given directory instead of fileConfigDir, while the database part still uses the
	 * current dbPre; needCompatibles uses it to test each candidate directory.
	 */
	fun scanConfigs(fileConfigDir: File): List<ConfigData> {
		val configDataList = CopyOnWriteArrayList<ConfigData>()
		fileConfigDir.listFiles { f ->
			f.name.contains("TCG_Nearx")
		}?.forEach { configFile ->
			log(">> local cached fileConfig is $configFile")
			if (configFile.isFile) {
				addDataSource(2, configDataList, configFile)
			} else {
				addDataSource(3, configDataList, configFile)
			}
		}

		val dbNames = appContext.databaseList()
		val localSqlDbPairs = mutableListOf<String>()
		dbNames.forEach { fileDir ->
			if (fileDir.matches("^$dbPre\\S+@\\d+$".toRegex())) {
				localSqlDbPairs.add(fileDir)
			}
		}
		localSqlDbPairs.forEach { fileDir ->
			addDataSource(
				1,
				configDataList,
				File(fileDir)
			)
		}
		val hashSet = HashSet<String>()
		val localSavedPairs = arrayListOf<ConfigData>()
		//NOTE add to hashset will not add any duplicate element
		for (item in configDataList) {
			if (hashSet.add(item.configId)) {
				localSavedPairs.add(item)
			}
		}
		return localSavedPairs
	}

	/**
	 * 获取配置路径
	 */
	override fun getConfigFilePath(configId: String, configVersion: Int, dataSource: Int, endfix: String): String {

		// Id "abc" and version 7 give "<dbPre>abc@7" in the database directory for kind 1 and
		// "<fileConfigDir>/TCG_Nearx_abc@7" for kind 2. Any other kind gets a path in the temp
		// directory with a random UUID and endfix, so each call returns a new path.
		val fullId = "$configId@$configVersion"
		return when (dataSource) {
			1 ->
				appContext.getDatabasePath("$dbPre$fullId").absolutePath

			2 ->
				"${fileConfigDir}${File.separator}TCG_Nearx_$fullId"
			3 ->
				"${fileConfigDir}${File.separator}${File.separator}TCG_Nearx_$fullId"
			else -> {
				getTempDir().toString() + File.separator + "TCG_Nearx_" + fullId + "_" + UUID.randomUUID() + "_" + endfix
			}
		}
	}

	/**
	 * Removes every version of configId, not just configFile: all databases named
	 * "<dbPre><id>@<digits>" for kind 1, otherwise all siblings of configFile named
	 * "TCG_Nearx_<id>@<digits>".
	 */
	fun deleteConfigData(configId: String, dataSource: Int, configFile: File) {
		if (dataSource == 1) {
			val dbs = appContext.databaseList()
			val plist = mutableListOf<String>()
			dbs.forEach { dir ->
				if (dir.matches("^$dbPre$configId@\\d+$".toRegex()))
					plist.add(dir)
			}
			plist.forEach { dir ->
				appContext.deleteDatabase(dir)
				log("delete old data source(${dataSource}): $dir")
			}
		} else {
			configFile.parentFile?.listFiles { _, name ->
				name.matches("^TCG_Nearx_$configId@\\d+$".toRegex())
			}?.forEach {
				it.delete()
				log("delete old data source(${dataSource}): $it")
			}
		}
		// 移除配置版本号与最大版本号
		sp.remove(configId)
		// Only the version and max-version keys are removed; flags set by setConfigFlag remain.
		sp.remove("max_$configId")
	}

	/**
	 * 去除其他条件的文件夹
	 */
	fun cleanOtherConditions() {

		// Deletes data of other device keys: subdirectories of configDir other than deviceKey,
		// this directory name's databases not starting with the current dbPre, and its preference
		// files other than the current one. It compares against the current deviceKey, so calling
		// it before needCompatibles has switched keys removes the extra key's data.
		configDir.listFiles()
			.filter { it.name.startsWith("TCG_Nearx") }
			.filter { it.name != deviceKey }
			.forEach {
				log("delete other conditions file source: $it")
				it.deleteRecursively()
			}
		//手动clear其他条件的数据库数据
		val dbNames = appContext.databaseList()
		val localSqlDbPairs = mutableListOf<String>()
		dbNames.forEach { fileDir ->
			if (fileDir.matches("TCG_Nearx_${conditionDirName}_\\S+@\\d+$".toRegex()) && !fileDir.matches(
					"^$dbPre\\S+@\\d+$".toRegex()
				)
			) {
				localSqlDbPairs.add(fileDir)
			}
		}
		localSqlDbPairs.forEach { fileDir ->
			log("delete other conditions data source: $fileDir")
			appContext.deleteDatabase(fileDir)
		}
		sp.getSharedPrefsDir()?.run {
			listFiles { _, name ->
				name.startsWith("TCG@Nearx_${conditionDirName.toKeyString()}_") && name != sharePreferenceKey + ".xml"
			}?.forEach { it ->
				log("delete other conditions sharedPreference: $it")
				sp.clearSharedPreferences(appContext, it.nameWithoutExtension)
				it.delete()
			}
		}
	}


	/**
	 * Strips the prefix for the kind, then splits on "@": "TCG_Nearx_abc@12" with kind 2 gives
	 * ("abc", 12). A missing "@" or non-numeric version yields version 0. The name must start with
	 * the prefix, while the scans above only check that "TCG_Nearx" appears somewhere.
	 */
	fun parseConfigName(kind: Int, configFile: File): Pair<String, Int> {
		val fullConfigName = configFile.name.substring(
			if (kind == 2 || kind == 3)
				"TCG_Nearx_".length
			else dbPre.length
		)

		val arr = fullConfigName.split("@")
		return Pair(arr.first(), arr.last().toIntOrNull() ?: 0)
	}

	/**
	 * Both directories are fixed on first access; needCompatibles reads conditionDir before any
	 * switch, so it keeps the original key.
	 */
	val conditionDir: File by lazy {

		log("create condition dir : ${configDir.toString()}${File.separator}$deviceKey")
		File("${configDir}${File.separator}${deviceKey}").apply {
			if (!exists()) {
				mkdir()
			}
		}
	}
	val conditionDirs: File by lazy {

		log("create condition dir : ${configDir.toString()}${File.separator}$extraKey")
		File("${configDir}${File.separator}${extraKey}").apply {
			if (!exists()) {
				mkdir()
			}
		}
	}

	/**
	 * Recomputed on each call from conditionDires and created with mkdirs if missing.
	 */
	fun getTempDir(): File =
		File("${conditionDires}${File.separator}temp")
			.apply {
				if (!exists()) {
					mkdirs()
				}
			}

	private val tempConfigDirLazy = lazy {
		File("${conditionDires}${File.separator}temp")
			.apply {
				if (!exists()) {
					mkdirs()
				}
			}
	}

	/**
	 * For kind 1 only the file name is used, as the database name given to Context.deleteDatabase.
	 */
	fun deleteConfigFile(dataSource: Int, configFile: File) {
		if (dataSource == 1) {
			appContext.deleteDatabase(configFile.name)
		} else {
			configFile.delete()
		}
	}

	companion object {
		private val configNameRegex = "^TCG_Nearx_[A-Za-z0-9_-]+@\\d+$".toRegex()
	}

	/**
	 * Deletes children before the directory itself, since File.delete fails on a non-empty
	 * directory; failures are ignored.
	 */
	fun File.deleteRecursively() {
		if (isDirectory) {
			listFiles()?.forEach { it.deleteRecursively() }
		}
		delete()
	}
}
