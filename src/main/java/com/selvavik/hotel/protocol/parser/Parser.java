/*
 * Declares the one call that turns a response stream into a parsed object.
 */
package com.selvavik.hotel.protocol.parser;

import java.io.InputStream;

/**
 * 接口解析结果返回数据模型封装类
 */

public interface Parser
{
    public Object parse( InputStream stream ) throws Exception;
}
