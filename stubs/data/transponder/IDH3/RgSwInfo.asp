<html><head><title>Software</title></head><body><table>
<tr bgcolor="#cccccc"><td>Power Supply Model</td><td>ALPHA XM2-300HP</td></tr>
<tr bgcolor="#cccccc"><td>Firmware Version</td><td>3.1.7</td></tr>
</table></body></html>
