/*
 * Process-wide registry mapping a request type name to the RawParser that handles its reply. The
 * map is static and concurrent. The first getInstance call creates the single factory and
 * registers RawStringParser under NO_TYPE as the fallback, and both registration and lookup go
 * through that instance.
 */
package com.obdera.frame.parser;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 原始解析工厂,将请求数据类型与解析类对应起来.
 * <p/>
 * 注册解析器示例:
 * RawParserFactory.getInstance().registerParsers(
 * Arrays.asList((RawParser) new LoginParser()));
 * <p/>
 * 获得解析器示例:
 * RawParser parser = RawParserFactory.getInstance().getParser(dataType);
 */
public class RawParserFactory {

	/**
	 * parser工厂实例
	 */
	private static RawParserFactory instance = null;

	/**
	 * 存储解析器  <dataType, parser>.
	 */
	protected static Map<String, RawParser> parsers;

	static {
		parsers = new ConcurrentHashMap<String, RawParser>();
	}

	/**
	 * RawParserFactory 单例模式.
	 */
	public synchronized static RawParserFactory getInstance() {
		if (instance == null) {
			instance = new RawParserFactory();
			// Runs only on the first call, so the fallback is registered once.
			parsers.put("NO_TYPE", new RawStringParser());
		}
		return instance;
	}

	/**
	 * RawParserFactory 构造方法,构造方法私有.
	 */
	private RawParserFactory() {
		super();
	}

	/**
	 * 注册解析器.
	 */
	public void registerParsers(List<RawParser> list) {
		for (RawParser parser : list) {
			// A parser whose type is already present replaces the earlier one.
			parsers.put(parser.getType(), parser);
		}
	}

	/**
	 * 通过请求数据类型获得对应的解析器.
	 * 
	 * @param dataType
	 *            请求数据类型
	 * @return 请求相应数据所对应的解析器
	 */
	public final RawParser getParser(String dataType) {

		RawParser parser = null;
		// A null or empty type falls back to the NO_TYPE parser. An unregistered non-empty type
		// returns null.
		if (TextUtils.isEmpty(dataType)) {
			Log.e("RawParserFactory",
					"unexpect dataType:" + (dataType == null ? "null" : dataType));
			parser = parsers.get("NO_TYPE");
		} else {
			parser = parsers.get(dataType);
		}
		return parser;
	}

}
