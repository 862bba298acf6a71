<html><head><title>HMS</title></head><body><table>
<tr bgcolor="#cccccc"><td>Output Voltage</td><td>87.9</td></tr>
<tr bgcolor="#cccccc"><td>Output Current</td><td>7.2</td></tr>
<tr bgcolor="#cccccc"><td>Inverter Status</td><td>Normal</td></tr>
<tr bgcolor="#cccccc"><td>Major Alarm</td><td>OK</td></tr>
<tr bgcolor="#cccccc"><td>Minor Alarm</td><td>Low Battery</td></tr>
<tr bgcolor="#cccccc"><td>Tamper</td><td>Closed</td></tr>
<tr bgcolor="#cccccc"><td colspan="2"><b>Batteries</b></td></tr>
<tr bgcolor="#cccccc"><td>Battery A1 Voltage</td><td>13.30</td></tr>
<tr bgcolor="#cccccc"><td>Battery A2 Voltage</td><td>13.28</td></tr>
<tr bgcolor="#cccccc"><td>Battery A3 Voltage</td><td>13.31</td></tr>
</table></body></html>
