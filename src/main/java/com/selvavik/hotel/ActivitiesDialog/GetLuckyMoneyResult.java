/*
 * Empty result type for the lucky-money request; it holds no fields.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class GetLuckyMoneyResult{
}
