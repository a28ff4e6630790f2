/*
 * Holds the key under which a contract type is passed and the string codes for each contract list
 * category, numbered one to seven from all through expired.
 */
package com.garlator.credit.util;

/**
 * 系统常量类
 */
public class Constants {

  /**
   * Key name only; the numeric string codes below are the values paired with it.
   */
  public static final String CONTRACT_TYPE = "contract_type";
  public static final String CONTRACT_TYPE_ALL = "1";//全部
  public static final String CONTRACT_TYPE_MINE = "2";//我签署的
  public static final String CONTRACT_TYPE_WAIT = "3";//待我签署的
  public static final String CONTRACT_TYPE_SUGGEST = "4";//推荐的
  public static final String CONTRACT_TYPE_FINISHED = "5";//已完结
  public static final String CONTRACT_TYPE_CANCEL = "6";  //已撤销
  public static final String CONTRACT_TYPE_EXPIRE = "7";//已过期
}
